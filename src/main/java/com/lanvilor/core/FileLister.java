package com.lanvilor.core;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists a directory.
 */
public final class FileLister {

    private FileLister() {
    }

    /**
     * The entries of path that pass filter, sorted with comparator. An unreadable or missing
     * directory gives an empty list.
     */
    public static List<File> listSortedFiles(String path, Comparator<File> comparator, FileFilter filter) {
        File[] files = new File(path).listFiles(filter);
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> result = new ArrayList<>(Arrays.asList(files));
        Collections.sort(result, comparator);
        return result;
    }
}
