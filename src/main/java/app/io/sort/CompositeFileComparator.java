package app.io.sort;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Compare files using a series of Comparators.
 *
 */
public class CompositeFileComparator extends NamedFileComparator implements Serializable {

    private static final Comparator<?>[] NO_COMPARATORS = {};
    private final Comparator<File>[] comparators;

    /**
     * Construct a composite comparator from the array of file comparators.
     *
     * @param delegates an array of {@link java.util.Comparator File} delegates
     */
    @SuppressWarnings("unchecked") // cannot tell it is of type Comparator[File]
    public CompositeFileComparator(Comparator<File>... delegates) {
        // Copies the varargs array, so later changes to the caller's array cannot reorder or
        // replace delegates; the delegates themselves are shared.
        comparators = new Comparator[delegates.length];
        System.arraycopy(delegates, 0, comparators, 0, delegates.length);
    }

    /**
     * Compare the files using the sequence of delegate comparators.  The
     * comparison "stops" at the first "non-zero" result.
     *
     * @param file1 The first file to compare
     * @param file2 The second file to compare
     *
     * @return the result of the first non-zero compare using the ordered
     *         sequence of delegate comparators, or zero if there is none.
     */
    @Override
    public int compare(File file1, File file2) {
        // With no delegates the loop never runs and every pair compares equal (0).
        int result = 0;
        // Delegate order is priority, e.g. (DIRECTORY_FIRST, CASE_INSENSITIVE) sorts directories
        // before files, then each group by name.
        for (Comparator<File> c : comparators) {
            result = c.compare(file1, file2);
            if (result != 0) {
                return result;
            }
        }

        return result;
    }

    /**
     * Returns a String representation of this comparator followed by the
     * delegate comparators in "{ }".
     *
     * @return String representation of this file comparator
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(super.toString());
        buf.append('{');
        // Output looks like "CompositeFileComparator{A,B}", with each delegate printed by its own
        // toString.
        for (int i = 0; i < comparators.length; i++) {
            if (i > 0) {
                buf.append(',');
            }
            buf.append(comparators[i]);
        }
        buf.append('}');
        return buf.toString();
    }

}
