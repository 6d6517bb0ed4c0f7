/*
 * Integer range helpers: clamping a value into a closed range and building a half-open Kotlin
 * IntRange.
 */
package app.math;

import kotlin.ranges.IntRange;

public final class IntRangeUtils extends RangesBase {
    /**
     * Throws when min exceeds max; otherwise coerceIn(15, 0, 10) returns 10 and coerceIn(-3, 0,
     * 10) returns 0.
     */
    public static int coerceIn(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        } else if (value < min) {
            return min;
        } else {
            if (value > max) {
                return max;
            }
            return value;
        }
    }

    public static IntRange until(int from, int to) {
        IntRange intRange;
        // until(0, 5) is 0..4. When to equals Integer.MIN_VALUE, the empty range is returned
        // because to - 1 would overflow.
        if (to <= Integer.MIN_VALUE) {
            intRange = IntRange.Companion.getEMPTY();
        } else {
            intRange = new IntRange(from, to - 1);
        }
        return intRange;
    }

}
