package dispatch;

/**
 * Marks the About screen, whose settings section follows the data-collection choice.
 */
public interface AboutContract {
}
