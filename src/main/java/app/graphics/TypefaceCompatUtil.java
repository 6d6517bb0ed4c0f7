/*
 * Static file helpers for font loading: mapping a content URI into a read-only memory buffer,
 * creating a uniquely named empty file in the cache dir, and copying a stream or raw resource into
 * such a file. The copy helpers report success as a boolean and leave cleanup of the target file
 * to the caller.
 */
package app.graphics;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class TypefaceCompatUtil {

    public static ByteBuffer mapUriToBuffer(Context context, CancellationSignal cancellationSignal, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // The cancellation signal is passed through so a caller can abort a slow provider
            // open.
            ParcelFileDescriptor parcelFile = resolver.openFileDescriptor(uri, "r", cancellationSignal);
            if (parcelFile == null) {
                if (parcelFile != null) {
                    parcelFile.close();
                }
                return null;
            }
            ByteBuffer buffer;
            try {
                FileInputStream fis = new FileInputStream(parcelFile.getFileDescriptor());
                try {
                    FileChannel channel = fis.getChannel();
                    long size = channel.size();
                    // Maps the whole file from offset 0. A mapping stays valid after its channel
                    // and stream are closed, which is why both can be closed before the buffer is
                    // returned.
                    buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
                } catch (Throwable e) {
                    try {
                        fis.close();
                    } catch (Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }
                    throw e;
                }
                fis.close();
            } catch (Throwable th) {
                try {
                    parcelFile.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
                throw th;
            }
            parcelFile.close();
            return buffer;
        } catch (IOException e) {
            return null;
        }
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids keep names from colliding across threads and processes, e.g.
        // ".font1234-5678-" followed by an index 0 to 99.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        // createNewFile returns false when the name exists, so the loop moves on to the next
        // index. An IOException is skipped the same way, and after 100 failed names the result is
        // null.
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static boolean copyStreamToFile(File file, InputStream in) {
        // Disk writes are allowed for this thread only during the copy. The finally block restores
        // the previous policy on every path.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        Closeable closeable = null;
        try {
            // false truncates any existing content, so the file holds exactly the stream's bytes.
            FileOutputStream outputStream = new FileOutputStream(file, false);
            closeable = outputStream;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1. The input stream is not closed
            // here; the caller owns it.
            while (true) {
                int read = in.read(buffer);
                int readLen = read;
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, readLen);
            }

            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public static boolean copyRawResourceToFile(File file, Resources res, int id) {
        InputStream is = null;
        try {
            is = res.openRawResource(id);
            return copyStreamToFile(file, is);
        } finally {
            // The resource stream is closed even when copying fails, and errors from closing it
            // are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
