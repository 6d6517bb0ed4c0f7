package entries;

/**
 * The entry a span in a text stands for: its title and display name, and where its data lies
 * (source id, offset, length) and when it was made.
 */
public interface SpanEntry {

    CharSequence getTitle();

    String getDisplayName();

    long getSourceOffset();

    Long getTimestamp();

    String getSourceId();

    long getLength();
}
