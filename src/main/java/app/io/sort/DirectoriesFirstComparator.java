package app.io.sort;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders directories before other files.
 *
 */
public class DirectoriesFirstComparator extends NamedFileComparator implements Serializable {

    /**
     * Singleton instance of DirectoriesFirstComparator
     */
    public static final Comparator<File> DIRECTORY_FIRST = new DirectoriesFirstComparator();

    static {
        new ReversedFileComparator(DIRECTORY_FIRST);
    }

    /**
     * Compare two files by whether they are directories.
     *
     * @param file1 The first file to compare
     * @param file2 The second file to compare
     * @return a negative value if only the first file is a directory, 0 if
     *         both or neither are directories and a positive value if only
     *         the second file is a directory.
     */
    @Override
    public int compare(File file1, File file2) {
        // Directories rank 1 and other files 2, so the difference is only -1, 0 or 1 and cannot
        // overflow; e.g. directory vs file gives 1 - 2 = -1. A path that does not exist is not a
        // directory and sorts with plain files.
        int value1 = file1.isDirectory() ? 1 : 2;
        int value2 = file2.isDirectory() ? 1 : 2;
        return value1 - value2;
    }

}
