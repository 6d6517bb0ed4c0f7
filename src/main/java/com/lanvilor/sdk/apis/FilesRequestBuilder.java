/*
 * Builds and sends REST calls for single files through the BaseRequestBuilder helpers. Each
 * operation formats a path under files/{id}, fills FormParams and hands them to requestJson,
 * requestJsonOptional or requestRaw, returning a parsed FileInfo or nothing. Thumbnail downloads
 * bypass those helpers: writeThumbnail builds the HttpRequest itself, checks that the response is
 * an image and streams it to a caller-supplied stream, and saveThumbnailToFile wraps that call
 * around a file. The nested enums supply the size codes and extra-field names that the requests
 * send.
 */
package com.lanvilor.sdk.apis;

import android.net.Uri;
import android.text.TextUtils;

import app.net2.FormParams;

import com.lanvilor.sdk.client.HttpRequest;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.RequestExecutor.Method;
import com.lanvilor.sdk.exceptions.BadResponseException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileInfo;

import text.TextFormatter;

import okhttp3.Response;

import util.EqualityUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FilesRequestBuilder extends BaseRequestBuilder {

    /**
     * Each size carries the code used in the thumbnail path plus a pixel width and height; for
     * example, MEDIUM puts m in the path.
     */
    public enum ThumbnailSize {

        XSMALL("xs", 72, 72),
        SMALL("s", 240, 320),
        SMEDIUM("sm", 480, 854),
        MEDIUM("m", 750, 1334),
        LARGE("l", 1080, 1920),
        XLARGE("xl", 1600, 2560);

        private String mValue;
        private int mWidth;
        private int mHeight;

        ThumbnailSize(String value, int width, int height) {
            mValue = value;
            mWidth = width;
            mHeight = height;
        }

        public int getHeight() {
            return mHeight;
        }

        public String getValue() {
            return mValue;
        }

        public int getWidth() {
            return mWidth;
        }
    }

    /**
     * toString returns the API field name, which is what putAddFields joins into the request.
     */
    public enum AddField {

        EXIF("exif"),
        ID3("id3"),
        DESCRIPTION("description"),
        TAGS("tags"),
        APK_INFO("apkInfo");

        private String mValue;

        AddField(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public FilesRequestBuilder(RequestExecutor executor) {
        super(executor);
    }

    /**
     * Returns the segment after the first files segment that has a successor, usually the file id:
     * files/abc/copy gives abc. A trailing files segment is skipped, and null is returned when no
     * segment qualifies.
     */
    @Override
    public String getRequestTag(Uri requestUri) {
        List<String> pathSegments = requestUri.getPathSegments();

        for (int i = 0; i < pathSegments.size(); i++) {
            if (TextUtils.equals(pathSegments.get(i), "files") && i < pathSegments.size() - 1) {
                return pathSegments.get(i + 1);
            }
        }

        return null;
    }

    /**
     * Posts the target folder id and new name to files/{sourceId}/copy and returns the FileInfo
     * parsed from the response.
     */
    public FileInfo copyFile(String sourceId, String targetId, String toName) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        params.put("folderId", targetId);
        params.put("name", toName);
        final String path = String.format("files/%s/copy", sourceId);
        return requestJson(path, Method.POST, params, FileInfo.class);
    }

    public FileInfo trashFile(final String fileId) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final String path = String.format("files/%s/trash", fileId);
        return requestJson(path, Method.POST, null, FileInfo.class);
    }

    /**
     * The name is put even when it is null or empty, unlike the folder variant, which leaves it
     * out in that case.
     */
    public FileInfo untrashFile(String id, String toName) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        final String path = String.format("files/%s/untrash", id);

        params.put("name", toName);

        return requestJson(path, Method.POST, params, FileInfo.class);
    }

    /**
     * Only the name goes into the PUT parameters; the other FileInfo fields are not sent.
     */
    public FileInfo updateFile(FileInfo file) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        FormParams params = new FormParams();
        params.put("name", file.getName());
        return requestJson(buildFilePath(file.getId()), Method.PUT, params, FileInfo.class);
    }

    public FileInfo moveFile(String sourceId, String targetId) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        params.put("folderId", targetId);
        params.put("name", null);
        final String path = String.format("files/%s/move", sourceId);
        return requestJson(path, Method.POST, params, FileInfo.class);
    }

    public FileInfo sendFile(String fileId, String email) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        params.put("email", email);
        final String path = String.format("files/%s/send", fileId);
        return requestJson(path, Method.POST, params, FileInfo.class);
    }

    /**
     * Uses requestRaw because no body is parsed, which is why JSON syntax errors are not among its
     * exceptions.
     */
    public void deleteFile(String fileId) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestStatusCodeException {
        requestRaw(buildFilePath(fileId), Method.DELETE, null);
    }

    /**
     * Asks for four extras, sent as addFields=exif,id3,apkInfo,description.
     */
    public FileInfo getFile(String fileId) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final AddField[] addFields = {AddField.EXIF, AddField.ID3, AddField.APK_INFO, AddField.DESCRIPTION};
        final FormParams params = new FormParams();
        putAddFields(params, addFields);
        return requestJsonOptional(buildFilePath(fileId), Method.GET, params, false, FileInfo.class);
    }

    /**
     * Only builds the address; no request is sent.
     */
    public Uri getDownloadUri(String fileId) {
        return buildUri(String.format("files/%s/download", fileId));
    }

    public Uri getPreviewUri(String fileId, ThumbnailSize size) {
        return buildUri(String.format("files/%s/preview", fileId));
    }

    /**
     * The destination's parent folder must already exist, and it is checked before any file is
     * created, so a missing folder fails with FileNotFoundException.
     */
    public void saveThumbnailToFile(String fileId, boolean isLoadWeak,
                                    ThumbnailSize thumbnailSize, File dest) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestStatusCodeException, IOException {
        final File folder = dest.getParentFile();

        if (folder == null) {
            throw new FileNotFoundException(String.format("Destination folder for '%s' not exists", dest.getPath()));
        }

        if (!folder.exists()) {
            throw new FileNotFoundException(String.format("Destination folder '%s' not exists", folder.getPath()));
        }

        // Opening the stream creates or truncates dest, so if writeThumbnail throws, the file is
        // left empty or partly written.
        final OutputStream os = new FileOutputStream(dest);

        try {
            writeThumbnail(fileId, isLoadWeak, thumbnailSize, os);
        } finally {
            // Close failures are swallowed so that an exception from writeThumbnail is the one
            // that reaches the caller.
            try {
                os.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Writes the thumbnail into os without closing it, so the caller owns the stream. The request
     * tag comes from getRequestTag, which here yields the file id.
     */
    public void writeThumbnail(String fileId, boolean isLoadWeak,
                               ThumbnailSize thumbnailSize, OutputStream os) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestStatusCodeException, IOException {
        final String pathThumb = String.format("files/%s/thumbnails/%s", fileId, thumbnailSize.getValue());
        final Uri requestUri = buildUri(pathThumb);
        final HttpRequest request = new HttpRequest(requestUri, Method.GET, getSession());
        request.setTag(getRequestTag(requestUri));
        // The cache is bypassed only for weak loads, and never while the verbose option (the
        // same flag the search requests test) is on.
        request.setNoCache(isLoadWeak && !getExecutor().getSettings().isVerbose());
        request.setAcceptGzip(true);
        final Response response = getExecutor().execute(request);
        String contentType = response.header("Content-Type");

        if (contentType == null) {
            contentType = "";
        }

        // A missing header becomes empty and is rejected like any other non-image type: text/html
        // fails and image/jpeg passes. The response is closed before throwing because its body
        // will not be read.
        if (TextUtils.isEmpty(contentType) || !contentType.startsWith("image/")) {
            response.close();
            throw new BadResponseException(
                new Exception(TextFormatter.format("Bad response content type for image: ", contentType)));
        }

        // On the success path only the body stream is closed, in the finally block, whether or not
        // the copy succeeds.
        InputStream source = response.body().byteStream();

        try {
            EqualityUtils.copy(source, os);
        } finally {
            try {
                source.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Path builder shared by getFile, updateFile and deleteFile; for id abc it returns files/abc.
     */
    public static String buildFilePath(String fileId) {
        return String.format("files/%s", fileId);
    }

    /**
     * A null or empty array adds nothing. Otherwise each constant's toString is comma-joined, so
     * {EXIF, TAGS} sends addFields=exif,tags. FoldersRequestBuilder reuses this helper for its
     * folder file listings.
     */
    public static void putAddFields(FormParams params, AddField[] addFields) {
        if (addFields != null && addFields.length > 0) {
            params.put("addFields", TextUtils.join(",", addFields));
        }
    }
}
