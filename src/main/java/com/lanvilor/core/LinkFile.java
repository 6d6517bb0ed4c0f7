/*
 * Manages small JSON link files that point from a path to a target file on disk. The link file
 * name is the given path with the link extension appended unless already present. saveLink writes
 * the target's absolute path under the "link" key, and readLinkTarget reads it back and caches it
 * for later calls. Checking the target deletes a link whose target is missing, and moveTo renames
 * the link file while keeping the cached target.
 */
package com.lanvilor.core;

import android.text.TextUtils;

import com.lanvilor.client.CloudFile;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;

import text.TextFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkFile {

    private static final String LINK_4SHARED = ".4shared";
    private static final String LINK_4SYNC = ".4sync";
    /**
     * These entries have no leading dot, unlike the two constants above.
     */
    public static final String[] LINK_EXTENSIONS = {"4shared", "4sync"};

    private static final String LINK_KEY = "link";

    private File linkFile;
    private File cachedTarget = null;

    /**
     * An empty or null path throws, because the link file name is built from it through
     * withExtension.
     */
    public LinkFile(String linkPath) {
        if (TextUtils.isEmpty(linkPath)) {
            throw new IllegalArgumentException("Parameter linkPath is empty.");
        }

        linkFile = new File(withExtension(linkPath));
    }

    public static boolean hasLinkFor(CloudFile file) {
        String path = file.getAccessiblePath();
        return !TextUtils.isEmpty(path) && new LinkFile(path).isValid();
    }

    /**
     * Returns the target only when it exists. Otherwise it returns null, and isTargetAvailable has
     * already deleted the link file.
     */
    public static File getLinkedFile(String basePath) {
        LinkFile linkFile = new LinkFile(basePath);
        if (linkFile.isTargetAvailable()) {
            return linkFile.readLinkTarget();
        } else {
            return null;
        }
    }

    /**
     * Adds the first link extension via TextFormatter.withSuffix unless the name already ends with
     * it. A name ending in the second extension still gets the first one added.
     */
    private static String withExtension(String filename) {
        if (!filename.endsWith(LINK_4SHARED)) {
            filename = TextFormatter.withSuffix(filename, LINK_4SHARED);
        }

        return filename;
    }

    public static boolean isLinkFile(File file) {
        return file.getName().endsWith(LINK_4SHARED) ||
                file.getName().endsWith(LINK_4SYNC);
    }

    /**
     * Matches a path that already ends with a link extension, or a plain path with a link file
     * beside it. The second extension is checked only when the first gives no match.
     */
    public static boolean isLinkPath(String accessiblePath) {
        boolean is4SharedLink = accessiblePath.endsWith(LINK_4SHARED) ||
                LocalFileUtils.exists(accessiblePath + LINK_4SHARED);
        boolean is4SyncLink = !is4SharedLink && (accessiblePath.endsWith(LINK_4SYNC) ||
                LocalFileUtils.exists(accessiblePath + LINK_4SYNC));

        return is4SharedLink || is4SyncLink;
    }

    /**
     * Creates the parent directory when the link file does not exist yet, and returns false
     * without writing if that fails. On success the target is cached, so a later readLinkTarget
     * returns it without reading the file.
     */
    public boolean saveLink(File file) {
        boolean result = false;

        if (linkFile.exists() || LocalFileUtils.ensureDirectory(linkFile.getParentFile())) {
            JSONObject json = new JSONObject();
            try {
                // The File is stored in its string form, which readLinkTarget later reads back
                // with getString.
                json.put(LINK_KEY, file.getAbsoluteFile());

                // The writer is closed in finally even when write fails. Write and close failures
                // both reach the catch, leaving the result false.
                FileWriter writer = new FileWriter(linkFile);
                try {
                    writer.write(json.toString());
                } finally {
                    writer.close();
                }

                cachedTarget = file;

                result = true;
            } catch (JSONException | IOException e) {
                Log.error("com.lanvilor.core.d", e.getMessage(), e);
            }
        }

        return result;
    }

    public boolean isValid() {
        return !linkFileExists() || LocalFileUtils.delete(linkFile);
    }

    public File getFile() {
        return linkFile;
    }

    /**
     * Reads the file only while no target is cached: the whole file is memory-mapped, decoded with
     * the platform default charset and parsed as JSON. A read or parse failure, or a missing
     * "link" key, is logged and leaves null. An empty value also leaves null, so the next call
     * reads the file again.
     */
    public File readLinkTarget() {

        if (cachedTarget == null) {
            String filePath = null;

            if (linkFileExists()) {
                FileInputStream stream;
                try {
                    stream = new FileInputStream(linkFile);
                    try {
                        String data = "";
                        FileChannel fc = stream.getChannel();
                        MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                        Charset cs = Charset.defaultCharset();
                        data += cs.decode(bb);

                        JSONObject json = new JSONObject(data);
                        filePath = json.getString(LINK_KEY);
                    } finally {
                        stream.close();
                    }
                } catch (IOException | JSONException e) {
                    Log.error("com.lanvilor.core.d", e.getMessage(), e);
                }
            }

            if (!TextUtils.isEmpty(filePath)) {
                cachedTarget = new File(filePath);
            }
        }

        return cachedTarget;
    }

    /**
     * Any false result deletes the link file, so this check changes state on disk.
     */
    public boolean isTargetAvailable() {
        File file = readLinkTarget();
        boolean result = file != null && file.exists();

        if (!result) {
            LocalFileUtils.delete(linkFile);
        }

        return result;
    }

    public boolean linkFileExists() {
        return LocalFileUtils.isRegularFile(linkFile);
    }

    /**
     * Succeeds only if the link file exists and the rename works; on failure linkFile keeps its
     * old path. newPath gets the link extension the same way as in the constructor.
     */
    public boolean moveTo(String newPath) {
        boolean result = false;
        if (linkFileExists()) {
            File newLinkFile = new File(withExtension(newPath));
            if (result = linkFile.renameTo(newLinkFile)) {
                linkFile = newLinkFile;
            }
        }
        return result;
    }
}
