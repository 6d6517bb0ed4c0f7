package com.google.firebase;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.net2.Options;

/**
 * Project code merged by R8 into a library package: helpers of the download engine and the
 * connection monitor.
 */
public class MergedHelpers {

    /**
     * Deletes the file name inside folder. With recursive set, a directory is emptied first.
     * Returns whether the file is gone.
     */
    public static boolean deleteFile(String folder, String name, boolean recursive) {
        return deleteFile(new File(folder, name), recursive);
    }

    /**
     * The seed domains the connection monitor probes (as "api." + domain) when no API host is
     * known: the global API domain. The list is new on each call, so callers may reorder it.
     */
    public static List<String> getSeedDomains(Context context) {
        List<String> seeds = new ArrayList<>(1);
        String domain = Options.getGlobalDomain();
        if (domain != null && domain.length() > 0) {
            seeds.add(domain);
        }
        return seeds;
    }

    private static boolean deleteFile(File file, boolean recursive) {
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child, true);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
