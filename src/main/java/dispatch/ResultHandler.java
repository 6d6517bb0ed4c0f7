package dispatch;

/**
 * Marks a fragment that takes activity results itself: CloudActivity hands results to such a
 * details fragment instead of its own handling.
 */
public interface ResultHandler {
}
