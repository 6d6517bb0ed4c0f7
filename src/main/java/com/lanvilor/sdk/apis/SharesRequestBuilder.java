/*
 * Lists the user's shares with paging and deletes a share by id. Listing decodes the JSON into the
 * private ShareListResponse holder and returns its shares array, while deletion goes through
 * requestRaw.
 */
package com.lanvilor.sdk.apis;

import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileMetadata;

import app.net2.FormParams;

import text.TextFormatter;

public class SharesRequestBuilder extends BaseRequestBuilder {

    public SharesRequestBuilder(RequestExecutor executor) {
        super(executor);
    }

    /**
     * Delete pre-existing share
     *
     * @param id share id to delete
     */
    public void deleteShare(String id) throws NotAllowedConnectionException, NotAllowedRequestExecution,
            RestIOException, RestStatusCodeException {
        // The id is appended after "shares/" as given, and the raw Response is discarded, so
        // errors reach the caller only as the exceptions execute throws.
        requestRaw(TextFormatter.concat("shares/", id), RequestExecutor.Method.DELETE, null);
    }

    public FileMetadata[] listShares(int limit, int offset) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        FormParams params = new FormParams();
        applyPaging(params, limit, offset);

        return requestJson(
                "user/shares",
                RequestExecutor.Method.GET,
                params,
                ShareListResponse.class
        ).shares;
    }

    /**
     * Wrapper matching the share list response; its shares field is what listShares returns.
     */
    private static class ShareListResponse {
        FileMetadata[] shares;
    }

}
