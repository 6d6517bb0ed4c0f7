package util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads lines ended by "\n" (a "\r" before it is dropped) from a stream of a single-byte or UTF-8
 * text. At the end of the stream readLine throws EOFException; text after the last line end is
 * not returned, hasUnterminatedLine tells whether there was any.
 */
public class StrictLineReader implements Closeable {

    private static final int CAPACITY = 8192;

    private final InputStream in;
    private final Charset charset;
    private final byte[] buffer = new byte[CAPACITY];
    private int pos;
    private int end;
    private boolean unterminated;

    public StrictLineReader(InputStream in, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        this.in = in;
        this.charset = charset;
    }

    public String readLine() throws IOException {
        synchronized (in) {
            ByteArrayOutputStream line = new ByteArrayOutputStream(80);
            while (true) {
                if (pos >= end) {
                    int read = in.read(buffer, 0, buffer.length);
                    if (read == -1) {
                        unterminated = line.size() > 0;
                        throw new EOFException();
                    }
                    pos = 0;
                    end = read;
                }
                for (int i = pos; i < end; i++) {
                    if (buffer[i] == '\n') {
                        line.write(buffer, pos, i - pos);
                        pos = i + 1;
                        byte[] bytes = line.toByteArray();
                        int length = bytes.length;
                        if (length > 0 && bytes[length - 1] == '\r') {
                            length--;
                        }
                        return new String(bytes, 0, length, charset);
                    }
                }
                line.write(buffer, pos, end - pos);
                pos = end;
            }
        }
    }

    /** Whether the stream ended with text that had no line end. */
    public boolean hasUnterminatedLine() {
        return unterminated;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
