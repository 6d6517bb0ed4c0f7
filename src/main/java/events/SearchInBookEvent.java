package events;

/**
 * Bus event: the user asked to search inside the open book.
 */
public class SearchInBookEvent {
}
