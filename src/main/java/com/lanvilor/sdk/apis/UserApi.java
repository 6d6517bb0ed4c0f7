/*
 * Wraps the current user's account endpoints: profile read and update, password change, search
 * opt-in, push subscription, file search, and profile picture upload, fetch and delete. Most calls
 * pass a path to the inherited requestJson, which parses the JSON reply into a model. Picture
 * upload and fetch instead build an HttpRequest by hand with getSession() and send it on the
 * executor. That executor comes from the constructor and is also handed to the two builders kept
 * in fields, so all three send requests through it. Picture download runs in two steps:
 * downloadPicture checks and opens the target file, then copyPicture streams the image into it.
 */
package com.lanvilor.sdk.apis;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.sdk.client.HttpRequest;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.BadResponseException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FileListResponse;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.sdk.upload.exceptions.UploadEmptyDataException;
import com.lanvilor.sdk.upload.exceptions.UploadLargeDataException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.net2.FormParams;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import util.EqualityUtils;

@SuppressWarnings("UnusedDeclaration")
public class UserApi extends BaseRequestBuilder {

    /**
     * Built once in the constructor from the same executor and returned as is by getPictureApi.
     */
    private final SharesRequestBuilder pictureApi;
    /**
     * Built the same way and returned by getSubscriptionApi.
     */
    private final TrashRequestBuilder subscriptionApi;

    public UserApi(final RequestExecutor executor) {
        super(executor);
        pictureApi = new SharesRequestBuilder(executor);
        subscriptionApi = new TrashRequestBuilder(executor);
    }

    /**
     * The stream is read once by toByteArray, so its content must be complete before the call. The
     * bytes become the PUT body as application/octet-stream, and the reply is parsed as the
     * updated profile.
     */
    public UserProfile uploadPicture(final ByteArrayOutputStream bitmap) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException, UploadEmptyDataException, UploadLargeDataException {
        final byte[] data = bitmap.toByteArray();
        // Both checks run before any request. The limit is 5 × 1024 × 1024 = 5242880 bytes
        // inclusive: a 5242880-byte array is sent, while 5242881 bytes throws
        // UploadLargeDataException.
        if (data.length == 0) {
            throw new UploadEmptyDataException();
        } else if (data.length > 5242880) {
            // Avatar may not exceed 5 MB
            throw new UploadLargeDataException();
        }

        // Passes the literal "upload" as the base to buildUriWithBase, where verifyUser passes
        // getApiPath().
        final HttpRequest httpRequest = new HttpRequest(buildUriWithBase("user/picture", "upload"), RequestExecutor.Method.PUT, getSession());
        httpRequest.setBody(RequestBody.create(MediaType.parse("application/octet-stream"), data));
        return getExecutor().executeForJson(httpRequest, UserProfile.class);
    }

    public void verifyUser() throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        // POST with no params. The Response from executeRaw is dropped, so success is just the
        // absence of an exception.
        executeRaw(buildRequest(buildUriWithBase("user/verify", getApiPath()), RequestExecutor.Method.POST, null));
    }

    public UserProfile getUser() throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        return requestJson("user", RequestExecutor.Method.GET, null, UserProfile.class);
    }

    /**
     * Checks the parent folder before opening the file, so a missing folder fails with a
     * FileNotFoundException that names it. A bare name like "a.png" has a null parent and takes
     * the first branch.
     */
    public void downloadPicture(final FilesRequestBuilder.ThumbnailSize size, final File destination) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException, IOException {
        final File folder = destination.getParentFile();
        if (folder == null) {
            throw new FileNotFoundException(String.format("Destination folder for '%s' not exists", destination.getPath()));
        } else if (!folder.exists()) {
            throw new FileNotFoundException(String.format("Destination folder '%s' not exists", folder.getPath()));
        }

        // The file is created or truncated here, before any request. The finally closes it whether
        // copyPicture returns or throws, and swallows a close failure so it cannot replace the
        // copy's own exception.
        final FileOutputStream fileStream = new FileOutputStream(destination);
        try {
            copyPicture(size, fileStream);
        } finally {
            try {
                fileStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Puts size.getValue() into the path and writes the image bytes to the caller's stream, which
     * is left open for the caller to close.
     */
    public void copyPicture(final FilesRequestBuilder.ThumbnailSize size, final OutputStream outputStream) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException, IOException {
        final Uri uri = buildUri(String.format("user/picture/%s", size.getValue()));
        final HttpRequest httpRequest = new HttpRequest(uri, RequestExecutor.Method.GET, getSession());

        final Response response = getExecutor().execute(httpRequest);
        // A missing header is turned into an empty value so that one check below covers both
        // cases.
        String contentType = response.header("Content-Type");
        if (contentType == null) {
            contentType = "";
        }
        // Only types starting with "image/" pass, such as "image/jpeg". "text/html", "IMAGE/PNG"
        // (startsWith is case-sensitive) or no header closes the response and throws
        // BadResponseException with the received type.
        if (TextUtils.isEmpty(contentType) || !contentType.startsWith("image/")) {
            response.close();
            throw new BadResponseException(new Exception("Bad response content type for image: " + contentType));
        }

        // Closing the body's byte stream in the finally releases the response once the copy ends
        // or fails.
        final InputStream inputStream = response.body().byteStream();
        try {
            EqualityUtils.copy(inputStream, outputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public UserProfile deletePicture() throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        return requestJson("user/picture", RequestExecutor.Method.DELETE, null, UserProfile.class);
    }

    /**
     * Returns an empty array without any request when isValidQuery rejects the query or pageSize
     * lies outside 0 to 999. For example, pageSize 1000 gives no results rather than an error.
     */
    public FileInfo[] searchFiles(final String query, final int pageSize, final int pageIndex) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final boolean isValidQuery = isValidQuery(query);
        final boolean isValidPage = (pageSize >= 0) && (pageSize < 1000);
        if (!isValidQuery || !isValidPage) {
            return new FileInfo[0];
        }

        final FormParams params = new FormParams();

        applyPaging(params, pageSize, pageIndex);
        // Asks the server to add EXIF, ID3, APK info and description fields to each file in the
        // result.
        FilesRequestBuilder.putAddFields(params, new FilesRequestBuilder.AddField[]{FilesRequestBuilder.AddField.EXIF,
                FilesRequestBuilder.AddField.ID3, FilesRequestBuilder.AddField.APK_INFO,
                FilesRequestBuilder.AddField.DESCRIPTION});
        params.put("query", query);

        // Only the files array of the list response is returned.
        return requestJson("user/files", RequestExecutor.Method.GET, params, FileListResponse.class).getFiles();
    }

    public UserProfile setAllowSearch(final boolean isAllowed) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams formParams = new FormParams();
        // The flag is sent as the words "enabled" or "disabled", not as true or false.
        formParams.put("allowSearch", isAllowed ? "enabled" : "disabled");
        return requestJson("user", RequestExecutor.Method.PUT, formParams, UserProfile.class);
    }

    public SharesRequestBuilder getPictureApi() {
        return pictureApi;
    }

    public boolean setPushSubscription(final String deviceUid, final boolean pushOn) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        params.put("type", "ANDROID");
        params.put("deviceId", deviceUid);
        // The path picks on or off, and the device is always sent with type ANDROID. Only the
        // subscribed flag of the parsed reply is returned.
        return requestJson(pushOn ? "user/pushSubscription/on" : "user/pushSubscription/off", RequestExecutor.Method.PUT, params, PushSubscriptionResponse.class).subscribed;
    }

    public TrashRequestBuilder getSubscriptionApi() {
        return subscriptionApi;
    }

    public UserProfile updateUser(final UserProfile userProfile)
            throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        // All three fields are copied from the given profile in one PUT to "user", the same
        // endpoint that setAllowSearch and changePassword use with other params.
        FormParams params = new FormParams();
        params.put("firstName", userProfile.getFirstName());
        params.put("lastName", userProfile.getLastName());
        params.put("email", userProfile.getEmail());
        return requestJson("user", RequestExecutor.Method.PUT, params, UserProfile.class);
    }

    public UserProfile changePassword(final String password)
            throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        FormParams params = new FormParams();
        // Only the new password is sent, and the reply is parsed as the updated profile.
        params.put("password", password);
        return requestJson("user", RequestExecutor.Method.PUT, params, UserProfile.class);
    }

    /**
     * Target type for the push subscription reply. setPushSubscription reads its one field
     * directly.
     */
    private static class PushSubscriptionResponse {
        boolean subscribed;
    }
}
