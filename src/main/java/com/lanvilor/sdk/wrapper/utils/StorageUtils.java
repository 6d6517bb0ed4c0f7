/*
 * Lists directories usable as storage. These are the mount points from the output of the mount
 * command whose filesystem type matches MOUNT_PATTERN, plus the primary external storage
 * directory. Each candidate must pass isUsableStorage. A HashSet drops duplicates, so the returned
 * array has no set order.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.Log;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Various storage management utilities.
 */
public class StorageUtils {
    private static final String TAG = "StorageUtils";

    /**
     * A line must start with "/" and contain one of these filesystem types between whitespace, as
     * in "/dev/block/x /storage/ABCD vfat rw 0 0".
     */
    private static final Pattern MOUNT_PATTERN = Pattern.compile(
            "/.*\\s(vfat|ntfs|exfat|fat32|fuse|esdfs|sdfat|sdcardfs)\\s.*");

    /**
     * True only for a readable directory whose storage state is mounted or unknown; any exception
     * is logged and counts as false.
     */
    private static boolean isUsableStorage(@NonNull String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File dir = new File(path);
                if (dir.isDirectory()) {
                    String state = Environment.getExternalStorageState(dir);
                    switch (state) {
                        case Environment.MEDIA_MOUNTED:
                        case Environment.MEDIA_UNKNOWN:
                            return dir.canRead();
                    }
                }
            } catch (Exception e) {
                Log.error(TAG, e.getMessage(), e);
            }
        }
        return false;
    }

    public static String[] getStoragePaths() {
        HashSet<String> paths = new HashSet<>();

        // Stays empty, or holds partial output, if the command fails; the primary directory below
        // is still checked.
        String mounts = "";
        try {
            Process process = new ProcessBuilder()
                    .command("mount")
                    .redirectErrorStream(true)
                    .start();
            // The output is read before waiting, so a long one cannot fill the pipe and stall.
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                mounts = mounts + new String(buffer, 0, read);
            }
            is.close();
            process.waitFor();
        } catch (Exception e) {
            Log.error(TAG, e.getMessage(), e);
        }

        for (String line : mounts.split("\n")) {
            if (MOUNT_PATTERN.matcher(line).matches()) {
                // A "/" token that fails the check, such as a device path that is not a directory,
                // is passed over, and only the first usable token per line is kept.
                String[] paramList = line.split("\\s+");
                for (String param : paramList) {
                    if (param.startsWith("/")) {
                        if (isUsableStorage(param)) {
                            paths.add(param);
                            break;
                        }
                    }
                }
            }
        }

        // Checked separately, so it is returned even when no mount line matched it.
        final String mainPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (isUsableStorage(mainPath)) {
            paths.add(mainPath);
        }

        return ArrayUtils.toTypedArray(paths, String.class);
    }
}
