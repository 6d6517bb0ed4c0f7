/*
 * Immutable four-sided inset value mirroring android.graphics.Insets, with conversion both ways.
 * The constructor is private, so instances come only from create, fromPlatform or ZERO, and create
 * returns the shared ZERO whenever all four sides are 0.
 */
package app.graphics;

import android.graphics.Insets;

public final class InsetsCompat {
    public static final InsetsCompat ZERO = new InsetsCompat(0, 0, 0, 0);

    public static InsetsCompat fromPlatform(Insets platformInsets) {
        return create(platformInsets.left, platformInsets.top, platformInsets.right, platformInsets.bottom);
    }

    public static InsetsCompat create(int left, int top, int right, int bottom) {
        if (left != 0 || top != 0 || right != 0 || bottom != 0) {
            return new InsetsCompat(left, top, right, bottom);
        }
        return ZERO;
    }

    public Insets toPlatformInsets() {
        return Insets.of(left, top, right, bottom);
    }

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    private InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "Insets{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + '}';
    }

    /**
     * Compares the four sides by value, because create builds a new object for each non-zero call
     * even when the sides match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InsetsCompat other = (InsetsCompat) o;
        return left == other.left
                && top == other.top
                && right == other.right
                && bottom == other.bottom;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over left, top, right and bottom, so sides (1, 2, 3, 4) give
        // 31810.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }
}
