package events;

/**
 * Bus event: a page of the open book was picked (for example from its chapters); the number is
 * one-based.
 */
public class PageSelectedEvent {
    private final int page;

    public PageSelectedEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
