/*
 * Contract describing a file by name, path, offset and count.
 */
package com.lanvilor.prefs;

public interface FileInfo {
    String getName();

    String getPath();

    int getOffset();

    int getCount();
}
