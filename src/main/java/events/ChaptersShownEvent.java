package events;

/**
 * Bus event: the user asked to see the chapters (the outline) of the open book.
 */
public class ChaptersShownEvent {
}
