package search;

/**
 * One suggestion row of the search box: its text, and whether it comes from this screen's own
 * search history (original) rather than from elsewhere.
 */
public class SearchItem {
    public final String text;
    public final boolean original;

    public SearchItem(String text, boolean original) {
        this.text = text;
        this.original = original;
    }

    @Override
    public String toString() {
        return text;
    }
}
