/*
 * Fetches settings as a FileVersions model by a GET to the settings endpoint. It sends the given
 * version string as the "query" parameter, with the locale added by buildRequest. It always sets
 * the no-cache flag, unlike the search builders, which tie that flag to verbose mode.
 */
package com.lanvilor.sdk.apis;

import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileVersions;

import app.net2.FormParams;

public class SettingsRequestBuilder extends BaseRequestBuilder {

    public SettingsRequestBuilder(RequestExecutor executor) {
        super(executor);
    }

    public FileVersions getSettings(String version) throws NotAllowedConnectionException, NotAllowedRequestExecution,
            RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        FormParams params = new FormParams();
        params.put("query", version);

        return requestJsonOptional(
                "settings",
                RequestExecutor.Method.GET,
                params,
                true,
                FileVersions.class
        );
    }

}
