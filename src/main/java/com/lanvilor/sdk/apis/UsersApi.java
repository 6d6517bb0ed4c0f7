/*
 * Calls endpoints about other or new users: existence check, profile fetch by id, picture download
 * by id, referral email, registration and password reset. Requests are either built as HttpRequest
 * objects with getSession() or made through the inherited requestJson, then sent by executeRaw,
 * executeRequest or the executor directly. userExists, registerUser and resetPassword mark their
 * request no-cache and set auth retries to zero before sending. Picture download runs in two
 * steps: downloadUserPicture checks and opens the target file, then copyUserPicture streams the
 * image into it.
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
import com.lanvilor.sdk.exceptions.UserNotFoundException;
import com.lanvilor.sdk.models.UserProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.net2.FormParams;
import okhttp3.Response;
import util.EqualityUtils;

@SuppressWarnings("UnusedDeclaration")
public class UsersApi extends BaseRequestBuilder {
    public UsersApi(final RequestExecutor executor) {
        super(executor);
    }

    /**
     * Percent-encodes the name with URLEncoder so it stays in one path segment. This turns a space
     * into "+", so "a b" becomes "a+b", whereas resetPassword's Uri.encode gives "a%20b".
     */
    public boolean userExists(final String username) throws NotAllowedRequestExecution, NotAllowedConnectionException, RestIOException, RestStatusCodeException {
        String encodedName = username;
        // Every Java platform must support UTF-8, so the catch is not expected to run. If it did,
        // the raw name would be used.
        try {
            encodedName = URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        final Uri uri = buildUri(String.format("users/%s/exist", encodedName));
        final HttpRequest httpRequest = new HttpRequest(uri, RequestExecutor.Method.GET, getSession());
        httpRequest.setNoCache(true);
        httpRequest.setAuthRetriesLeft(0);

        // Any other successful status code returns false. A UserNotFoundException from executeRaw
        // also maps to false instead of propagating, while other failures still reach the caller.
        try {
            final Response response = executeRaw(httpRequest);
            // 204 No Content means the user exists
            return response.code() == 204;
        } catch (UserNotFoundException ignored) {
            return false;
        }
    }

    public UserProfile getUser(final String id) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        // The id goes into the path without encoding, so it must already be a valid path segment.
        return requestJson(String.format("users/%s", id), RequestExecutor.Method.GET, null, UserProfile.class);
    }

    /**
     * Same checks as in UserApi: a bare file name has no parent and fails before any file is
     * created. With an existing parent, the stream opens and truncates the file.
     */
    public void downloadUserPicture(final String id, final FilesRequestBuilder.ThumbnailSize size, final File destination) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException, IOException {
        final File folder = destination.getParentFile();
        if (folder == null) {
            throw new FileNotFoundException(String.format("Destination folder for '%s' not exists", destination.getPath()));
        } else if (!folder.exists()) {
            throw new FileNotFoundException(String.format("Destination folder '%s' not exists", folder.getPath()));
        }

        // The finally closes the file whether the copy returns or throws, and swallows a close
        // failure so it cannot replace the copy's own exception.
        final FileOutputStream fileStream = new FileOutputStream(destination);
        try {
            copyUserPicture(id, size, fileStream);
        } finally {
            try {
                fileStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Puts the unencoded id and the size value into the path. The caller's stream is left open for
     * the caller to close.
     */
    public void copyUserPicture(final String id, final FilesRequestBuilder.ThumbnailSize size, final OutputStream outputStream) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException, IOException {
        final Uri uri = buildUri(String.format("users/%s/picture/%s", id, size.getValue()));
        final HttpRequest httpRequest = new HttpRequest(uri, RequestExecutor.Method.GET, getSession());

        final Response response = getExecutor().execute(httpRequest);
        String contentType = response.header("Content-Type");
        if (contentType == null) {
            contentType = "";
        }
        // Only types starting with "image/" pass. For any other type, or none, the body is closed
        // before BadResponseException is thrown, so the unread body is released.
        if (TextUtils.isEmpty(contentType) || !contentType.startsWith("image/")) {
            response.body().close();
            throw new BadResponseException(new Exception("Bad response content type for image: " + contentType));
        }

        // Closing the byte stream in the finally releases the body once the copy ends or fails.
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

    /**
     * POSTs the email as a form parameter under getApiPath(). The Response from executeRaw is
     * dropped, so success is just the absence of an exception.
     */
    public void sendReferral(final String email) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        final FormParams formParams = new FormParams();
        formParams.put("email", email);

        final HttpRequest httpRequest = new HttpRequest(buildUriWithBase("referral", getApiPath()), RequestExecutor.Method.POST, getSession());
        httpRequest.setParams(formParams);
        executeRaw(httpRequest);
    }

    /**
     * The four fields go as form params, and the reply is parsed into the new profile by
     * executeRequest. executeRequest takes the prebuilt HttpRequest, which lets no-cache and zero
     * auth retries be set first, whereas requestJson takes only a path.
     */
    public UserProfile registerUser(final String email, final String password, final String firstName, final String lastName) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams formParams = new FormParams();
        formParams.put("email", email);
        formParams.put("password", password);
        formParams.put("firstName", firstName);
        formParams.put("lastName", lastName);

        HttpRequest httpRequest = new HttpRequest(buildUriWithBase("users", getApiPath()), RequestExecutor.Method.POST, getSession());
        httpRequest.setNoCache(true);
        httpRequest.setParams(formParams);
        httpRequest.setAuthRetriesLeft(0);
        return executeRequest(httpRequest, UserProfile.class);
    }

    /**
     * The POST carries no params, and the result is only success or an exception.
     */
    public void resetPassword(final String username) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        // username is encoded so it stays in one path segment.
        final Uri uri = buildUri(String.format("users/%s/reset_password", Uri.encode(username)));
        final HttpRequest httpRequest = new HttpRequest(uri, RequestExecutor.Method.POST, getSession());
        httpRequest.setNoCache(true);
        httpRequest.setAuthRetriesLeft(0);
        executeRaw(httpRequest);
    }
}
