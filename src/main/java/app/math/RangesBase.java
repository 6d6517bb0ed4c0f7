package app.math;

/**
 * Base of the range helpers in IntRangeUtils; it adds no members of its own.
 */
public abstract class RangesBase {
}
