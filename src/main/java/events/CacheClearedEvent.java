package events;

/**
 * Posted on the bus after the file cache has been cleared.
 */
public class CacheClearedEvent {
}
