package util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access file for one download segment, with an optional write buffer: writes collect in
 * memory until the buffer is full, flush is called, or the position or length changes. A buffer
 * size of 0 writes straight through.
 */
public class SegmentFile extends RandomAccessFile {
    private final byte[] buffer;
    private int buffered;

    public SegmentFile(File file, String mode, int bufferSize) throws FileNotFoundException {
        super(file, mode);
        this.buffer = bufferSize > 0 ? new byte[bufferSize] : null;
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (buffer == null) {
            super.write(data, offset, length);
            return;
        }
        // A chunk larger than the buffer goes straight to the file after the pending bytes.
        if (length > buffer.length - buffered) {
            flush();
            if (length > buffer.length) {
                super.write(data, offset, length);
                return;
            }
        }
        System.arraycopy(data, offset, buffer, buffered, length);
        buffered += length;
    }

    /**
     * Writes the pending bytes at the current file position.
     */
    public void flush() throws IOException {
        if (buffered > 0) {
            super.write(buffer, 0, buffered);
            buffered = 0;
        }
    }

    @Override
    public void seek(long position) throws IOException {
        flush();
        super.seek(position);
    }

    @Override
    public void setLength(long newLength) throws IOException {
        flush();
        super.setLength(newLength);
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } finally {
            super.close();
        }
    }
}
