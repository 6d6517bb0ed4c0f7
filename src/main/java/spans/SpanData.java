/*
 * Takes a snapshot of a SpanEntry at construction: title, trimmed display name, offset, id, length
 * and timestamp. It also holds mutable checked and custom-text state for the span classes in this
 * package. Only getDisplayText reads the entry again, returning the custom text when it is
 * non-empty and otherwise the entry's current, untrimmed display name.
 */
package spans;

import android.text.TextUtils;

import entries.SpanEntry;

class SpanData {

    private final SpanEntry item;
    private final CharSequence title;
    private final CharSequence displayName;
    private final long sourceOffset;
    private final String sourceId;
    private final long length;
    private final Long timestamp;
    private boolean checked = false;
    private CharSequence customText;

    public SpanData(SpanEntry item) {
        this.title = item.getTitle();
        // Trimmed once here; a null display name throws NullPointerException.
        this.displayName = item.getDisplayName().trim();
        this.sourceOffset = item.getSourceOffset();
        this.timestamp = item.getTimestamp();
        this.sourceId = item.getSourceId();
        this.length = item.getLength();
        this.item = item;
    }

    public long getSourceOffset() {
        return sourceOffset;
    }

    public long getLength() {
        return length;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public SpanEntry getItem() {
        return item;
    }

    public String getSourceId() {
        return sourceId;
    }

    public CharSequence getDisplayText() {
        return !TextUtils.isEmpty(this.customText) ? this.customText : this.item.getDisplayName();
    }

    public CharSequence getTrimmedText() {
        return this.displayName;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Null or empty text is stored as given, which makes getDisplayText fall back to the entry.
     * Other text is trimmed, so "  ab " becomes "ab", and text made only of spaces becomes empty.
     */
    public void setCustomText(String customText) {
        if (TextUtils.isEmpty(customText)) {
            this.customText = customText;
        } else {
            this.customText = customText.trim();
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Produces the title followed by the trimmed name in angle brackets, for example Report
        // <notes>.
        return title + " <" + displayName + ">";
    }
}
