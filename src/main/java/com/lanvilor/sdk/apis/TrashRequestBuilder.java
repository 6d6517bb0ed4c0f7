/*
 * Reads one page of the user's trash as a FolderContents model, with a single GET to user/trash
 * that passes limit and offset through applyPaging.
 */
package com.lanvilor.sdk.apis;

import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FolderContents;

import app.net2.FormParams;

public class TrashRequestBuilder extends BaseRequestBuilder {

    public TrashRequestBuilder(RequestExecutor executor) {
        super(executor);
    }

    public FolderContents getTrash(int limit,
                                   int offset) throws NotAllowedConnectionException, NotAllowedRequestExecution,
            RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        FormParams params = new FormParams();
        // The limit must be 1..100 and the offset non-negative, or IllegalArgumentException is
        // thrown before any request.
        applyPaging(params, limit, offset);

        return requestJson(
                "user/trash",
                RequestExecutor.Method.GET,
                params,
                FolderContents.class
        );
    }

}
