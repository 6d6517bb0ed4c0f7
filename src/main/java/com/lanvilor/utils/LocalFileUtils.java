package com.lanvilor.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * Paths and files on the device.
 */
public final class LocalFileUtils {

    /** Flags of a listing of the device's storage roots (none). */
    public static final int DEFAULT_FLAGS = 0;

    private static final char SEPARATOR = File.separatorChar;

    /** Folders that hold the system's own data, not the user's files. */
    private static final String[] SYSTEM_FOLDERS = {"Android", "LOST.DIR"};

    private LocalFileUtils() {
    }

    // ---------------------------------------------------------------- names and paths

    /** The extension without the dot, in lower case; "" when the name has none. */
    public static String getExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        int sep = name.lastIndexOf(SEPARATOR);
        if (dot <= sep + 1 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getFileExtension(String name) {
        return getExtension(name);
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String trimmed = removeTrailingSeparator(path);
        return trimmed.substring(trimmed.lastIndexOf(SEPARATOR) + 1);
    }

    public static String getNameWithoutExtension(String name) {
        String fileName = getFileName(name);
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        String extension = getExtension(fileName);
        return extension.isEmpty() ? fileName : fileName.substring(0, fileName.length() - extension.length() - 1);
    }

    /** The path of the folder that holds the path's item; null for a root or an empty path. */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String trimmed = removeTrailingSeparator(path);
        int sep = trimmed.lastIndexOf(SEPARATOR);
        if (sep < 0 || trimmed.length() == 1) {
            return null;
        }
        return sep == 0 ? String.valueOf(SEPARATOR) : trimmed.substring(0, sep);
    }

    public static String getParentFolder(String path) {
        return getParentPath(path);
    }

    /** Joins two path parts with exactly one separator between them. */
    public static String combinePath(String parent, String child) {
        if (TextUtils.isEmpty(parent)) {
            return child;
        }
        if (TextUtils.isEmpty(child)) {
            return parent;
        }
        boolean parentEnds = parent.charAt(parent.length() - 1) == SEPARATOR;
        boolean childStarts = child.charAt(0) == SEPARATOR;
        if (parentEnds && childStarts) {
            return parent + child.substring(1);
        }
        return parentEnds || childStarts ? parent + child : parent + SEPARATOR + child;
    }

    public static String buildPath(String parent, String child) {
        return combinePath(parent, child);
    }

    public static String concatPath(String parent, String child) {
        return combinePath(parent, child);
    }

    public static String getChildPath(String parent, String name) {
        return combinePath(parent, name);
    }

    /** The path with repeated separators collapsed and no trailing separator (except for "/"). */
    public static String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String doubled = String.valueOf(SEPARATOR) + SEPARATOR;
        String result = path;
        while (result.contains(doubled)) {
            result = result.replace(doubled, String.valueOf(SEPARATOR));
        }
        return removeTrailingSeparator(result);
    }

    private static String removeTrailingSeparator(String path) {
        int end = path.length();
        while (end > 1 && path.charAt(end - 1) == SEPARATOR) {
            end--;
        }
        return path.substring(0, end);
    }

    /** The path ending with one separator, so that a prefix match covers only its contents. */
    public static String withTrailingSeparator(String path) {
        if (path == null) {
            return null;
        }
        return !path.isEmpty() && path.charAt(path.length() - 1) == SEPARATOR ? path : path + SEPARATOR;
    }

    public static String addTrailingSeparator(String path) {
        return withTrailingSeparator(path);
    }

    /** The root that stored local paths are relative to: the sandbox folder. */
    public static String getRootPath() {
        return SandboxUtils.getSandboxPath();
    }

    /** Whether the text is an absolute file path (as opposed to a cloud id). */
    public static boolean isLocalPath(String path) {
        return !TextUtils.isEmpty(path) && path.charAt(0) == SEPARATOR;
    }

    public static boolean isValidPath(String path) {
        return isLocalPath(path) && new File(path).exists();
    }

    public static String getMimeType(File file) {
        return MimeUtils.getFileMimeType(file);
    }

    /** Whether the file's extension is one of the given ones (any file when none is given). */
    public static boolean matchesExtensions(File file, String[] extensions) {
        if (ArrayUtils.isArrayEmpty(extensions)) {
            return true;
        }
        String extension = getExtension(file.getName());
        for (String candidate : extensions) {
            if (candidate != null && extension.equalsIgnoreCase(candidate.startsWith(".") ? candidate.substring(1) : candidate)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- source ids

    public static String getSourceId(File file) {
        return SandboxUtils.toCacheKey(file);
    }

    public static String getSourceIdFromPath(String path) {
        return SandboxUtils.registerPath(path);
    }

    public static String getFolderSourceId(String path) {
        return SandboxUtils.registerPath(path);
    }

    public static boolean isLocalSourceId(String sourceId) {
        return SandboxUtils.isLocalSourceId(sourceId);
    }

    /** Marks the file's content: the cache key of its path. */
    public static String getHash(File file) {
        return SandboxUtils.toCacheKey(file);
    }

    // ---------------------------------------------------------------- checks

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(File file) {
        return exists(file);
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /** Whether the file exists and holds at least minSize bytes. */
    public static boolean fileExists(File file, long minSize) {
        return exists(file) && file.length() >= minSize;
    }

    public static boolean isRegularFile(File file) {
        return file != null && file.isFile();
    }

    public static boolean isLocalFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** The file at the path if it exists, else null. */
    public static File getLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /** A file that exists, is not empty and holds at most maxSize bytes. */
    public static boolean isValidFile(File file, long maxSize) {
        return isRegularFile(file) && file.length() > 0 && file.length() <= maxSize;
    }

    public static boolean isValidFile(File file) {
        return isValidFile(file, Long.MAX_VALUE);
    }

    public static boolean isFileValid(File file, long maxSize) {
        return isValidFile(file, maxSize);
    }

    public static boolean existsWithinSize(File file, long maxSize) {
        return isRegularFile(file) && file.length() <= maxSize;
    }

    /**
     * Whether the file is fully there: it has the expected size, or, for Long.MAX_VALUE (a file
     * that plays while it loads), any content at all.
     */
    public static boolean isFileDownloaded(File file, long expectedSize) {
        if (!isRegularFile(file)) {
            return false;
        }
        return expectedSize == Long.MAX_VALUE ? file.length() > 0 : file.length() == expectedSize;
    }

    public static boolean isEmptyDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        String[] names = dir.list();
        return names == null || names.length == 0;
    }

    /** Whether the local folder holds what the cloud folder has (its folders and files). */
    public static boolean hasLocalContents(String path, int numChildren, int numFiles) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        }
        return countChildren(dir, false) >= numChildren + numFiles;
    }

    public static boolean isWritable(String path) {
        return !TextUtils.isEmpty(path) && new File(path).canWrite();
    }

    public static boolean isHiddenFolder(File file) {
        return file != null && file.getName().startsWith(".");
    }

    /** Folders on a storage root that belong to the system. */
    public static boolean isSystemFolder(File file) {
        if (file == null) {
            return false;
        }
        for (String name : SYSTEM_FOLDERS) {
            if (name.equalsIgnoreCase(file.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Folders a scan skips: hidden and system ones. */
    public static boolean isIgnoredFolder(File file) {
        return isHiddenFolder(file) || isSystemFolder(file);
    }

    /** The number of visible children; only the folders among them when foldersOnly is set. */
    public static int countChildren(File dir, boolean foldersOnly) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            return 0;
        }
        int count = 0;
        for (File child : children) {
            if (!child.isHidden() && (!foldersOnly || child.isDirectory())) {
                count++;
            }
        }
        return count;
    }

    public static int getChildrenCount(File dir, boolean foldersOnly) {
        return countChildren(dir, foldersOnly);
    }

    /**
     * The files and folders under the path that pass the filters (a null filter takes all);
     * with recursive set, the contents of the accepted folders too.
     */
    public static File[] listFiles(String path, boolean recursive, FileFilter fileFilter, FileFilter folderFilter) {
        List<File> result = new ArrayList<>();
        if (!TextUtils.isEmpty(path)) {
            collectFiles(new File(path), recursive, fileFilter, folderFilter, result);
        }
        return result.toArray(new File[0]);
    }

    private static void collectFiles(File dir, boolean recursive, FileFilter fileFilter, FileFilter folderFilter,
                                     List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (folderFilter == null || folderFilter.accept(child)) {
                    out.add(child);
                    if (recursive) {
                        collectFiles(child, true, fileFilter, folderFilter, out);
                    }
                }
            } else if (fileFilter == null || fileFilter.accept(child)) {
                out.add(child);
            }
        }
    }

    /** Hands the files of a folder to the media scanner (nothing for a null or missing folder). */
    public static void scanDirectory(File dir) {
        if (dir != null && dir.isDirectory()) {
            SandboxUtils.scanFiles(dir.listFiles(File::isFile));
        }
    }

    // ---------------------------------------------------------------- changes

    public static boolean mkdirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean mkdirs(String path) {
        return !TextUtils.isEmpty(path) && mkdirs(new File(path));
    }

    public static boolean makeDirs(String path) {
        return mkdirs(path);
    }

    public static boolean ensureDirExists(File dir) {
        return mkdirs(dir);
    }

    public static boolean ensureDirectory(File dir) {
        return mkdirs(dir);
    }

    public static boolean createFolder(String parent, String name) {
        return !TextUtils.isEmpty(parent) && !TextUtils.isEmpty(name) && new File(parent, name).mkdir();
    }

    public static boolean delete(File file) {
        return file == null || !file.exists() || file.delete();
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        try {
            FileUtils.forceDelete(file);
            return true;
        } catch (IOException e) {
            Log.error("LocalFileUtils", e.getMessage());
            return false;
        }
    }

    /** Clears the place of a file about to be written: an old file there is removed. */
    public static boolean prepareTarget(File target) {
        return delete(target);
    }

    /**
     * Moves a file or folder, creating the target's parent folders; with overwrite set an existing
     * target is replaced first.
     */
    public static boolean moveFile(String from, String to, boolean overwrite) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File source = new File(from);
        File target = new File(to);
        if (!source.exists()) {
            return false;
        }
        if (target.exists()) {
            if (!overwrite || !deleteRecursively(target)) {
                return false;
            }
        }
        if (!mkdirs(target.getParentFile())) {
            return false;
        }
        if (source.renameTo(target)) {
            return true;
        }
        try {
            if (source.isDirectory()) {
                FileUtils.moveDirectory(source, target);
            } else {
                FileUtils.moveFile(source, target);
            }
            return true;
        } catch (IOException e) {
            Log.error("LocalFileUtils", e.getMessage());
            return false;
        }
    }
}
