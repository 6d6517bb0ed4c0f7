package com.lanvilor.utils;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvilor.app.R;
import com.lanvilor.provider.CloudContract;

import files.FileFingerprint;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sandbox is the app's folder on the shared storage where cloud items are kept locally: a
 * cloud item's stored path ("/Books/a.pdf") is relative to it. Files found elsewhere on the device
 * get a cache key as source id: the 32-character MD5 of their absolute path (cloud ids never
 * have that length). Keys made in this process are remembered, so they map back to their files.
 */
public final class SandboxUtils {

    /** Where the selected items are: in the cloud, on the device, both, or inside an archive. */
    public enum FilesLocation {
        CLOUD,
        LOCAL,
        CLOUD_AND_LOCAL,
        ARCHIVE
    }

    /** Marker read by the media scanner when it reports a scanned file. */
    public static final int INIT_MARKER = 0;

    private static final int CACHE_KEY_LENGTH = 32;

    private static final Map<String, String> PATHS_BY_KEY = new ConcurrentHashMap<>();

    private SandboxUtils() {
    }

    // ---------------------------------------------------------------- the sandbox folder

    public static File getSandboxDir() {
        return new File(Environment.getExternalStorageDirectory(),
                AppContext.getApplication().getString(R.string.app_name));
    }

    /** Absolute path of the sandbox folder, without a trailing separator. */
    public static String getSandboxPath() {
        return getSandboxDir().getAbsolutePath();
    }

    public static String getSandboxRoot() {
        return getSandboxPath();
    }

    public static boolean isInSandbox(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String root = getSandboxPath();
        return path.equals(root) || path.startsWith(root + File.separator);
    }

    public static boolean isSandboxPath(String path) {
        return isInSandbox(path);
    }

    /**
     * The absolute local path of a stored path: sandbox paths and paths of existing files stay as
     * they are, a cloud path is placed under the sandbox folder. Null for an empty path.
     */
    public static String resolveInSandbox(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (isInSandbox(path) || isDevicePath(path)) {
            return path;
        }
        return LocalFileUtils.combinePath(getSandboxPath(), path);
    }

    public static String getAbsolutePathIn(String path) {
        return resolveInSandbox(path);
    }

    public static String toLocalPath(String cloudPath) {
        return resolveInSandbox(cloudPath);
    }

    public static String getLocalPath(String path) {
        return resolveInSandbox(path);
    }

    /** A path under one of the device's storage roots (or an existing file) is a local path. */
    private static boolean isDevicePath(String path) {
        if (new File(path).exists()) {
            return true;
        }
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path.startsWith(external + File.separator)) {
            return true;
        }
        for (File dir : StorageUtils.getMountedStorageDirs()) {
            if (path.startsWith(dir.getAbsolutePath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /** The path relative to the sandbox ("/Books/a.pdf"), or "" for a path outside it. */
    public static String relativeToSandbox(String path) {
        String result = relativeToSandboxOr(path, true);
        return result != null ? result : "";
    }

    /**
     * The path relative to the sandbox; for a path outside it, null when nullOutside is set, else
     * the path itself.
     */
    public static String relativeToSandboxOr(String path, boolean nullOutside) {
        if (isInSandbox(path)) {
            String relative = path.substring(getSandboxPath().length());
            return relative.isEmpty() ? File.separator : relative;
        }
        return nullOutside ? null : path;
    }

    /** The cloud path of a local path (relative to the sandbox); other paths stay as they are. */
    public static String toCloudPath(String path) {
        return relativeToSandboxOr(path, false);
    }

    /** A local path as shown to the user: sandbox paths start with the sandbox folder's name. */
    public static String getDisplayPath(String path) {
        if (isInSandbox(path)) {
            return getSandboxDir().getName() + relativeToSandbox(path);
        }
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path != null && path.startsWith(external + File.separator)) {
            return path.substring(external.length() + 1);
        }
        return path;
    }

    /**
     * Whether an uploaded local file has its place in the sandbox: it exists and the target path
     * is another path inside the sandbox.
     */
    public static boolean isAcceptedFile(String localPath, String targetPath) {
        return !TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(targetPath)
                && new File(localPath).isFile() && isInSandbox(targetPath)
                && !localPath.equalsIgnoreCase(targetPath);
    }

    // ---------------------------------------------------------------- cache keys

    public static boolean isCacheKey(String sourceId) {
        if (sourceId == null || sourceId.length() != CACHE_KEY_LENGTH) {
            return false;
        }
        for (int i = 0; i < CACHE_KEY_LENGTH; i++) {
            if (Character.digit(sourceId.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLocalSourceId(String sourceId) {
        return isCacheKey(sourceId) || MediaStoreUtils.isMediaStoreId(sourceId);
    }

    /** The cache key of a local path, remembered so that getLocalFile finds the file again. */
    public static String registerPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String key = Md5Utils.md5(path);
        PATHS_BY_KEY.put(key, path);
        return key;
    }

    public static String toCacheKey(File file) {
        return file != null ? registerPath(file.getAbsolutePath()) : null;
    }

    /** The existing file of a cache key made in this process, or null. */
    public static File getLocalFile(String key) {
        String path = key != null ? PATHS_BY_KEY.get(key) : null;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /** The entry of the set that stands for the file (same size and change time), or null. */
    public static <T extends FileFingerprint> T findCachedEntry(File file, Set<T> entries) {
        if (file == null || entries == null) {
            return null;
        }
        for (T entry : entries) {
            if (entry.matches(file)) {
                return entry;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- listing, scanning

    /**
     * The children of a folder that the library shows: folders (unless contentType is
     * FILES_ONLY) that are not hidden, and files (unless FOLDERS_ONLY) whose MIME type or extension
     * is one of the given. Null when the folder cannot be read.
     */
    public static File[] listFilteredFiles(String folderPath, CloudContract.FolderContentType contentType,
                                           String[] mimeTypes, String[] extensions) {
        if (TextUtils.isEmpty(folderPath)) {
            return null;
        }
        File[] children = new File(folderPath).listFiles();
        if (children == null) {
            return null;
        }
        ArrayList<File> result = new ArrayList<>(children.length);
        for (File child : children) {
            if (child.isDirectory()) {
                if (contentType != CloudContract.FolderContentType.FILES_ONLY
                        && contentType != CloudContract.FolderContentType.FILES_ONLY_WITHOUT_ID3_TAG
                        && !LocalFileUtils.isHiddenFolder(child)) {
                    result.add(child);
                }
            } else if (contentType != CloudContract.FolderContentType.FOLDERS_ONLY && !child.isHidden()
                    && (LocalFileUtils.matchesExtensions(child, extensions)
                    || MimeUtils.matchesAnyMimeType(child, mimeTypes))) {
                result.add(child);
            }
        }
        return result.toArray(new File[0]);
    }

    /** Hands the files to the media scanner so that other apps see them. */
    public static void scanFiles(File[] files) {
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScanner scanner = new MediaScanner(paths, null, ScanCompletedNoOp.INSTANCE);
        scanner.connection = new MediaScannerConnection(AppContext.getApplication(), scanner);
        scanner.connection.connect();
    }
}
