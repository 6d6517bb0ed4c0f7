/*
 * A ReplacementSpan that implements SpanItem through a SpanData but takes no width and draws
 * nothing. The covered text disappears from view, while the entry's data stays attached to that
 * range.
 */
package spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import entries.SpanEntry;

public class ReplacementItemSpan extends ReplacementSpan implements SpanItem {

    private final SpanData data;

    public ReplacementItemSpan(SpanEntry item) {
        data = new SpanData(item);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // A width of zero collapses the covered range; fm is left unmodified.
        return 0;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    }

    @Override
    public Rect getBounds2() {
        // Returns empty bounds at the origin, matching the zero width.
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public void setText(String text) {
        data.setCustomText(text);
    }

    @Override
    public long getSourceOffset() {
        return data.getSourceOffset();
    }

    @Override
    public String getSourceId() {
        return data.getSourceId();
    }

    @Override
    public long getLength() {
        return data.getLength();
    }

    @Override
    public SpanEntry getItem() {
        return data.getItem();
    }

    @Override
    public CharSequence getDisplayText() {
        return data.getDisplayText();
    }

    @Override
    public CharSequence getValue() {
        return data.getTrimmedText();
    }

    @Override
    public Long getTimestamp() {
        return data.getTimestamp();
    }

    /**
     * data is private and this class never calls setChecked, so this always returns false.
     */
    @Override
    public boolean isChecked() {
        return data.isChecked();
    }

}
