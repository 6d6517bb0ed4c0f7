/*
 * Accepts files that are not hidden. When directoriesOnly is true, a visible entry must also be a
 * directory to pass.
 */
package com.lanvilor.utils;

import java.io.File;
import java.io.FileFilter;

public final class VisibleFileFilter implements FileFilter {
    public final boolean directoriesOnly;

    @Override
    public final boolean accept(final File file) {
        return !file.isHidden() && (!directoriesOnly || file.isDirectory());
    }

    public VisibleFileFilter(final boolean directoriesOnly) {
        this.directoriesOnly = directoriesOnly;
    }
}
