package app.io.sort;

import java.io.File;
import java.util.Comparator;

/**
 * Base class of the file comparators in this package.
 */
abstract class NamedFileComparator implements Comparator<File> {

    /**
     * Returns a <code>String</code> representation of this file comparator.
     *
     * @return String representation of this file comparator
     */
    @Override
    public String toString() {
        // Simple class name only, e.g. "NameFileComparator" with no package prefix.
        return getClass().getSimpleName();
    }

}
