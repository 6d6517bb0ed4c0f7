/*
 * Wraps the user notifications endpoints: listing with paging or with optional status and type
 * filters, fetching one notification and the files or folders attached to it, and changing its
 * status. Each method builds its relative path and parameters, then calls the inherited
 * requestJson. That call adds the locale, runs the request through the executor and decodes the
 * JSON into the given model. The list methods unwrap the array from the response wrapper.
 */
package com.lanvilor.sdk.apis;

import android.text.TextUtils;

import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FileListResponse;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.models.FolderListResponse;
import com.lanvilor.sdk.models.NotificationInfo;
import com.lanvilor.sdk.models.NotificationListResponse;

import app.net2.FormParams;

public class NotificationsRequestBuilder extends BaseRequestBuilder {

    public NotificationsRequestBuilder(RequestExecutor executor) {
        super(executor);
    }

    /**
     * String.format with %s inserts the id unescaped, so "abc" gives "user/notifications/abc" and
     * a null id gives "user/notifications/null".
     */
    private static String notificationsPath(String notificationId) {
        return String.format("user/notifications/%s", notificationId);
    }

    public NotificationInfo[] listNotifications(int limit, int offset) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        FormParams params = new FormParams();
        // Throws IllegalArgumentException before any request when limit is outside 1..100 or
        // offset is negative.
        applyPaging(params, limit, offset);

        return requestJson(
                "user/notifications",
                RequestExecutor.Method.GET,
                params,
                NotificationListResponse.class
        ).getNotifications();
    }

    public NotificationInfo[] listFilteredNotifications(String status, String type)
            throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
            RestJsonSyntaxException, RestStatusCodeException {
        FormParams params = new FormParams();
        // Empty or null filters are left out rather than sent as empty values. With both empty,
        // the list is requested with no filter and no paging parameters.
        if (!TextUtils.isEmpty(status)) {
            params.put("status", status);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        return requestJson(
                "user/notifications",
                RequestExecutor.Method.GET,
                params,
                NotificationListResponse.class
        ).getNotifications();
    }

    public NotificationInfo getNotification(String id) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        // Null params are replaced by buildRequest, so the request still carries the locale
        // parameter.
        return requestJson(
                notificationsPath(id),
                RequestExecutor.Method.GET,
                null,
                NotificationInfo.class
        );
    }

    public FileInfo[] getNotificationFiles(String id) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        return requestJson(
                String.format("user/notifications/%s/files", id),
                RequestExecutor.Method.GET,
                null,
                FileListResponse.class
        ).getFiles();
    }

    public FolderInfo[] getNotificationFolders(String id) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        return requestJson(
                String.format("user/notifications/%s/folders", id),
                RequestExecutor.Method.GET,
                null,
                FolderListResponse.class
        ).getFolders();
    }

    public NotificationInfo updateNotificationStatus(String id, String status) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        FormParams params = new FormParams();
        // The status string is sent as given in a PUT to the same path getNotification reads, and
        // the updated notification is decoded from the response.
        params.put("status", status);

        return requestJson(
                notificationsPath(id),
                RequestExecutor.Method.PUT,
                params,
                NotificationInfo.class
        );
    }

    public NotificationInfo acknowledgeNotification(String id) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        // Unlike updateNotificationStatus, this sends a POST to that path with no parameters
        // beyond the locale.
        return requestJson(
                notificationsPath(id),
                RequestExecutor.Method.POST,
                null,
                NotificationInfo.class
        );
    }

}
