/*
 * Drives chunked uploads. initUpload creates an upload for a named file of known size in a folder,
 * getUploadStatus reads the Range header the server reports, and uploadChunk posts one byte range
 * of a stream. Because getApiPath is overridden to return "upload", every URI here is built on
 * that base path instead of the shared apiPath field.
 */
package com.lanvilor.sdk.apis;

import android.net.Uri;

import com.lanvilor.sdk.client.HttpRequest;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileInfo;

import java.io.InputStream;
import java.util.Locale;

import app.net2.FormParams;
import net.StreamRequestBody;
import app.net2.ValueFlag;

public class UploadRequestBuilder extends BaseRequestBuilder {

    public UploadRequestBuilder(RequestExecutor executor) {
        super(executor);

        // Registers the upload base path with the executor, as setApiPath does for any new
        // non-empty path.
        getExecutor().registerState(new ValueFlag("upload", false));
    }

    public FileInfo initUpload(String name,
                               String folderId,
                               long length) throws NotAllowedConnectionException, NotAllowedRequestExecution,
            RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        HttpRequest request = buildRequest(buildUriWithBase("upload", getApiPath()), RequestExecutor.Method.POST, new FormParams());

        // The parameters are added to the set already held by the request, after buildRequest has
        // added the locale. The size is sent as a decimal string.
        FormParams params = request.getParams();
        params.put("name", name);
        params.put("folderId", folderId);
        params.put("size", String.valueOf(length));

        return getExecutor().executeForJson(request, FileInfo.class);
    }

    public String getUploadStatus(String uploadId) throws NotAllowedConnectionException, NotAllowedRequestExecution,
            RestIOException, RestStatusCodeException {
        Uri uri = buildUri(String.format("upload/%s/status", uploadId));
        // Built directly rather than through buildRequest, so no locale parameter or tag is
        // attached. The result is null when the response has no Range header.
        HttpRequest request = new HttpRequest(uri, RequestExecutor.Method.GET, getSession());

        return executeRaw(request).header("Range");
    }

    public void uploadChunk(String uploadId,
                            InputStream is,
                            long offset,
                            long size,
                            long totalSize) throws NotAllowedConnectionException, NotAllowedRequestExecution,
            RestIOException, RestStatusCodeException {
        Uri uri = buildUri(String.format("upload/%s", uploadId));

        HttpRequest request = new HttpRequest(uri, RequestExecutor.Method.POST, getSession());
        StreamRequestBody body = new StreamRequestBody("application/octet-stream", is, size);
        request.setBody(body);
        request.setRepeatsLeft(0);
        request.getHeaders().set("Content-Type", "application/octet-stream");
        // The range end is inclusive: offset 0, size 1024 and totalSize 4096 give "bytes
        // 0-1023/4096". Locale.US keeps the digits ASCII.
        request.getHeaders().set(
                "Content-Range",
                String.format(Locale.US, "bytes %d-%d/%d", offset, offset + size - 1, totalSize)
        );
        getExecutor().execute(request);
    }

    @Override
    protected String getApiPath() {
        return "upload";
    }

}
