/*
 * An ImageSpan that implements SpanItem by handing all entry data to a SpanData built from the
 * SpanEntry at construction. Its bounds are those of the drawable it renders. setChecked, which
 * SpanItem does not declare, lets callers toggle the checked flag.
 */
package spans;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import entries.SpanEntry;

public class ImageItemSpan extends ImageSpan implements SpanItem {

    private final SpanData data;

    public ImageItemSpan(Drawable b, SpanEntry item, int verticalAlignment) {
        super(b, verticalAlignment);
        data = new SpanData(item);
    }

    @Override
    public Rect getBounds2() {
        return getDrawable().getBounds();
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

    /**
     * Returns the display name as trimmed at construction, while getDisplayText prefers custom
     * text set later through setText.
     */
    @Override
    public CharSequence getValue() {
        return data.getTrimmedText();
    }

    @Override
    public Long getTimestamp() {
        return data.getTimestamp();
    }

    @Override
    public boolean isChecked() {
        return data.isChecked();
    }

    public void setChecked(boolean checked) {
        data.setChecked(checked);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
