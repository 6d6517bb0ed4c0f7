/*
 * Common contract for spans that carry a SpanEntry, so callers can read bounds, text, position,
 * timestamp and checked state without knowing the span type.
 */
package spans;

import android.graphics.Rect;

import entries.SpanEntry;

public interface SpanItem {

    Rect getBounds2();

    void setText(String text);

    CharSequence getDisplayText();

    CharSequence getValue();

    Long getTimestamp();

    long getSourceOffset();

    String getSourceId();

    long getLength();

    SpanEntry getItem();

    boolean isChecked();
}
