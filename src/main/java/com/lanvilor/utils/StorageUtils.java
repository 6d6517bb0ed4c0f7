/*
 * Finds storage roots by running the shell mount command and keeping mount points whose filesystem
 * type matches the pattern and that pass isMountedWritable. It then adds the default external
 * storage directory. Two lazily resolved directory holders and the storage permission name, chosen
 * by API level, are also exposed here.
 */
package com.lanvilor.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.async.LazyValue;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class StorageUtils {

    private static final LazyValue<File> EXTERNAL_DIR_HOLDER = new LazyValue<>(StringBuilderOrStorageProvider.STORAGE_DIR_PROVIDER);

    private static final LazyValue<File> SDCARD_DIR_HOLDER = new LazyValue<>(LogWriterOrCacheDirProvider.CACHE_DIR_PROVIDER);

    /**
     * Chosen once at class initialization: below Android 11 (API 30, R) this is the legacy write
     * permission, and from R on it is all-files access.
     */
    public static final String STORAGE_PERMISSION = isLegacyStorage() ?
            "android.permission.WRITE_EXTERNAL_STORAGE" : "android.permission.MANAGE_EXTERNAL_STORAGE";

    public static boolean isLegacyStorage() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    public static boolean hasReadStoragePermission() {
        return AppContext.hasPermission("android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Accepts lines that start with '/' and contain one of these filesystem types as a
     * whitespace-separated field, e.g. "/dev/fuse /storage/emulated fuse rw 0 0".
     */
    private static final Pattern MOUNT_LINE_PATTERN = Pattern.compile(
            "/.*\\s(vfat|ntfs|exfat|fat32|fuse|esdfs|sdfat|sdcardfs)\\s.*"
    );

    /**
     * Passes only an existing directory whose storage state is MEDIA_MOUNTED or MEDIA_UNKNOWN and
     * that can be read. Read access is what is tested, not write access, and any exception counts
     * as false.
     */
    private static boolean isMountedWritable(final String dir) {
        if (!TextUtils.isEmpty(dir)) {
            try {
                final File directory = new File(dir);
                if (directory.isDirectory()) {
                    final String state = Environment.getExternalStorageState(directory);
                    switch (state) {
                        case Environment.MEDIA_MOUNTED:
                        case Environment. MEDIA_UNKNOWN:
                            return directory.canRead();
                        default:
                            return false;
                    }
                }
            } catch (Exception e) {
                Log.error("StorageUtils", e.getMessage(), e);
            }
        }
        return false;
    }

    public static File[] getMountedStorageDirs() {
        String mountResult = "";
        // A set, so a mount point listed twice, or equal to the default directory, appears only
        // once; the order of the result is not fixed.
        final Set<String> mounts = new HashSet<>();
        Process process = null;
        try {
            final List<String> commands = Collections.singletonList("mount");
            // Error output is merged into stdout, so any error text is read along with the mount
            // lines and simply fails the pattern.
            process = new ProcessBuilder().command(commands).redirectErrorStream(true).start();
            process.waitFor();
            try (InputStream inputStream = process.getInputStream()) {
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    // Output is gathered in 1024-byte chunks decoded with the platform charset.
                    mountResult += new String(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            Log.error("StorageUtils", e.getMessage(), e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        // If the command failed, mountResult is still empty and only the default directory can be
        // returned.
        final String[] mountedArray = mountResult.split("\n");
        for (String line : mountedArray) {
            if (MOUNT_LINE_PATTERN.matcher(line).matches()) {
                final String[] lineElements = line.split("\\s+");
                // Fields are tried left to right and the first accepted one wins. A device path
                // such as /dev/block/... is not a directory, so the mount point after it is the
                // one usually kept.
                for (String element : lineElements) {
                    if ((element.startsWith("/")) && isMountedWritable(element)) {
                        mounts.add(element);
                        break;
                    }
                }
            }
        }

        final String defaultDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (isMountedWritable(defaultDir)) {
            mounts.add(defaultDir);
        }

        final String[] mounted = ArrayUtils.toTypedArray(mounts, String.class);
        final File[] result = new File[mounted.length];
        for (int i = 0; i < mounted.length; ++i) {
            result[i] = new File(mounted[i]);
        }
        return result;
    }

    public static File getSdcardDirectory() {
        return SDCARD_DIR_HOLDER.getValue();
    }

    @Deprecated
    public static File getPrimaryStorageDirectory() {
        return EXTERNAL_DIR_HOLDER.getValue();
    }

    public static File[] getStorageDirs() {
        return getMountedStorageDirs();
    }
}
