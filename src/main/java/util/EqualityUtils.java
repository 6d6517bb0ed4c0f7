package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Null-safe equality checks used by the models' equals methods, and a stream copy.
 */
public final class EqualityUtils {

    private EqualityUtils() {
    }

    public static boolean equalObjects(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equal(Object a, Object b) {
        return equalObjects(a, b);
    }

    public static boolean equalLongs(long a, long b) {
        return a == b;
    }

    public static boolean equalInts(int a, int b) {
        return a == b;
    }

    public static boolean equalBooleans(boolean a, boolean b) {
        return a == b;
    }

    /**
     * Copies the whole input to the output. Neither stream is closed.
     *
     * @return the number of bytes copied
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }
}
