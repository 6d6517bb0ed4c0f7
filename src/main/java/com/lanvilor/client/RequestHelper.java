/*
 * Sends an HTTP request through the shared Api instance, passing the method, URI, body and custom
 * headers unchanged along with a fixed false flag, and returns the OkHttp Response or lets its
 * IOException propagate.
 */
package com.lanvilor.client;

import android.net.Uri;

import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.wrapper.Api;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;

public final class RequestHelper {

    public static Response executeRequest(final RequestExecutor.Method method,
            final Uri requestedUri,
            final RequestBody requestBody,
            final Map<String, String> customHeaders) throws IOException {

        final Api api = Api.getInstance();
        return api.executeRequest(method, requestedUri, requestBody, customHeaders, false);
    }
}
