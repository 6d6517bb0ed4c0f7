package app.io.sort;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.io.IOCase;

/**
 * Compare the names of two files using the specified name comparison method.
 * The comparison method is determined by the {@link IOCase} passed into the
 * constructor.
 *
 */
public class NameFileComparator extends NamedFileComparator implements Serializable {

    /**
     * Case-insensitive name comparator instance (see {@link IOCase#INSENSITIVE})
     */
    public static final Comparator<File> CASE_INSENSITIVE;

    static {
        new NameFileComparator();
        CASE_INSENSITIVE = new NameFileComparator(IOCase.INSENSITIVE);
        new NameFileComparator(IOCase.SYSTEM);
    }

    /** Whether the comparison is case sensitive. */
    private final IOCase caseSensitivity;

    /**
     * Construct a case sensitive file name comparator instance.
     */
    public NameFileComparator() {
        this.caseSensitivity = IOCase.SENSITIVE;
    }

    /**
     * Construct a file name comparator instance with the specified case-sensitivity.
     *
     * @param caseSensitivity how to handle case sensitivity, null means case-sensitive
     */
    public NameFileComparator(IOCase caseSensitivity) {
        // Null falls back to SENSITIVE, so caseSensitivity is never null and compare() can use it
        // directly.
        this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
    }

    /**
     * Compare the names of two files with the specified case sensitivity.
     *
     * @param file1  The first file to compare
     * @param file2  The second file to compare
     * @return a negative value if the first file's name
     * is less than the second, zero if the names are the same and a positive
     * value if the first files name is greater than the second file.
     */
    @Override
    public int compare(File file1, File file2) {
        // Only getName(), the last path segment, is compared, so a/x.txt and b/X.TXT compare equal
        // (0) under INSENSITIVE even though they are different files.
        return caseSensitivity.checkCompareTo(file1.getName(), file2.getName());
    }

    /**
     * Returns a String representation of this object.
     *
     * @return  String representation of this object.
     */
    @Override
    public String toString() {
        // Output looks like "NameFileComparator[caseSensitivity=...]", naming the IOCase in use.
        return super.toString() + "[caseSensitivity=" + caseSensitivity + "]";
    }

}
