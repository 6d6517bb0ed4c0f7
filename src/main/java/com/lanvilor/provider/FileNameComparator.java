/*
 * Orders File objects with directories before plain files and, within each kind, by name ignoring
 * case; both arguments must be File instances.
 */
package com.lanvilor.provider;

import java.io.File;
import java.util.Comparator;

/**
 * File comparator
 */
public final class FileNameComparator implements Comparator {

    public static final FileNameComparator INSTANCE = new FileNameComparator();

    private FileNameComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;

        // Sort 1: directories first
        if (f1.isDirectory() == f2.isDirectory()) {
            // Sort 2: case-insensitive name
            return f1.getName().compareToIgnoreCase(f2.getName());
        } else {
            // Exactly one of the two is a directory here, and it sorts first.
            return f1.isDirectory() ? -1 : 1;
        }
    }
}
