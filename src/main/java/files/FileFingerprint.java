package files;

import java.io.File;

/**
 * Identifies a local file by its change time and size, so that state saved for a file (reading
 * position, library history) can be found again after the file was moved or renamed.
 */
public final class FileFingerprint {

    /** File systems keep change times with a precision down to whole seconds. */
    private static final long TIME_TOLERANCE_MS = 1000L;

    private final long modified;
    private final long size;

    public FileFingerprint(long modified, long size) {
        this.modified = modified;
        this.size = size;
    }

    /** Whether the file has this size and, within a second, this change time. */
    public boolean matches(File file) {
        return file.length() == size && Math.abs(file.lastModified() - modified) < TIME_TOLERANCE_MS;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileFingerprint)) {
            return false;
        }
        FileFingerprint other = (FileFingerprint) o;
        return modified == other.modified && size == other.size;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(modified) + Long.hashCode(size);
    }
}
