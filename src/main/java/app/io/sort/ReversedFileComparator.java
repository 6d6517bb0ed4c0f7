package app.io.sort;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Reverses the result of comparing two <code>File</code>s.
 *
 */
class ReversedFileComparator extends NamedFileComparator implements Serializable {

    /** The comparator being decorated. */
    private final Comparator<File> comparator;

    /**
     * Constructs a <code>ReversedFileComparator</code> that compares two files by
     * applying the specified comparator and returning the reverse of the result.
     *
     * @param comparator  Comparator to reverse
     */
    public ReversedFileComparator(Comparator<File> comparator) {
        // The delegate must not be null: compare and toString call it directly.
        this.comparator = comparator;
    }

    /**
     * Compare two files by reversing the result from the delegate comparator.
     *
     * @param file1 The first file to compare
     * @param file2 The second file to compare
     * @return the delegate's result for the files in swapped order
     */
    @Override
    public int compare(File file1, File file2) {
        // Swaps the arguments instead of negating the result, which avoids the overflow of
        // -Integer.MIN_VALUE when a delegate returns that value.
        return comparator.compare(file2, file1);
    }

    /**
     * Returns a String representation of this comparator.
     *
     * @return String representation of this file comparator
     */
    @Override
    public String toString() {
        return super.toString() + "[" + comparator.toString() + "]";
    }

}
