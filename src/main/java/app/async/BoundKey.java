package app.async;

/**
 * Key type a Keyed helper exposes through getKeyClass; BoundCallback and BooleanLookup hand it to
 * their callbacks along with the held value.
 */
public interface BoundKey {
}
