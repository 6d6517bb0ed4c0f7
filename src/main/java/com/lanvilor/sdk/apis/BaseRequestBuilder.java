/*
 * Shared base for the API request builders. It turns a relative path into a URI under the
 * executor's base for the current API path. It then builds an HttpRequest that carries the
 * session, the parameters (with a locale added) and a tag, and hands it to the RequestExecutor
 * either for JSON decoding into a given class or for a raw Response. The API path is mutable state
 * guarded by the instance lock. Subclasses may override getApiPath or getRequestTag to change
 * where and how requests are built, and they call the paging and query checks before sending.
 */
package com.lanvilor.sdk.apis;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.sdk.client.HttpRequest;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;

import app.net2.AuthPreferences;
import app.net2.FormParams;
import app.net2.Options;
import app.net2.ValueFlag;

import okhttp3.Response;

public abstract class BaseRequestBuilder {

    /**
     * Base path segment passed to executor.buildBaseUri for every URI built through getApiPath. It
     * starts as "api", and the instance methods read and write it only through the synchronized
     * getApiPath and setApiPath.
     */
    private String apiPath = "api";

    private final RequestExecutor executor;

    /**
     * Adds paging parameters from given ranges
     *
     * @param output result params object
     * @param limit  maximum number of elements (should be <= 100)
     * @param offset number of elements that will be skipped (should be >= 0)
     */
    protected static void applyPaging(FormParams output, int limit, int offset) {
        // Bounds are checked before anything is written, so a rejected call leaves output
        // untouched. For example, limit 50 and offset 100 put "limit"="50" and "offset"="100",
        // while limit 0, limit 101 or offset -1 throws IllegalArgumentException.
        if (limit < 1) {
            throw new IllegalArgumentException("Limit must be > 0");
        }

        if (limit > 100) {
            throw new IllegalArgumentException("Limit cannot be more then 100");
        }

        if (offset < 0) {
            throw new IllegalArgumentException("Offset must be positive number");
        }

        output.put("limit", String.valueOf(limit));
        output.put("offset", String.valueOf(offset));
    }

    public BaseRequestBuilder(RequestExecutor executor) {
        this.executor = executor;
    }

    /**
     * Returns null here. buildRequest calls it for each request, so a subclass can override it to
     * tag requests by their URI.
     */
    public String getRequestTag(Uri uri) {
        return null;
    }

    protected HttpRequest buildRequest(final Uri uri, final RequestExecutor.Method method, FormParams params) {
        HttpRequest request = new HttpRequest(uri, method, getSession());

        // A null params becomes an empty set so the locale can still be added. A locale the caller
        // already supplied is kept as is.
        if (params == null) {
            params = new FormParams();
        }

        if (!params.containsKey("locale")) {
            params.put("locale", Options.getLocaleTag(executor.getContext()));
        }

        request.setParams(params);
        request.setTag(getRequestTag(uri));
        return request;
    }

    protected <T> T executeRequest(HttpRequest request,
                                   Class<T> responseClass) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        return executor.executeForJson(request, responseClass);
    }

    protected <T> T requestJson(String path,
                                RequestExecutor.Method method,
                                FormParams params,
                                Class<T> responseClass) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        return requestJsonOptional(path, method, params, false, responseClass);
    }

    protected <T> T requestJsonOptional(String path,
                                        RequestExecutor.Method method,
                                        FormParams params,
                                        boolean noCache,
                                        Class<T> responseClass) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {

        Uri uri = buildUriWithBase(path, getApiPath());

        HttpRequest request = buildRequest(uri, method, params);
        request.setNoCache(noCache);
        request.setTag(getRequestTag(uri));

        return executor.executeForJson(request, responseClass);
    }

    protected Response executeRaw(HttpRequest request) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        return executor.execute(request);
    }

    protected Response requestRaw(String path,
                                  RequestExecutor.Method method,
                                  FormParams params) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        Uri uri = buildUriWithBase(path, getApiPath());
        HttpRequest request = buildRequest(uri, method, params);
        request.setTag(getRequestTag(uri));
        return executor.execute(request);
    }

    protected synchronized String getApiPath() {
        return apiPath;
    }

    public AuthPreferences getSession() {
        return executor.getAuthManager();
    }

    protected Uri buildUri(String path) {
        return buildUriWithBase(path, getApiPath());
    }

    /**
     * appendEncodedPath keeps the path as given, so slashes split it into segments and callers
     * must pass any id already percent-encoded. For example, "user/trash" is appended after the
     * base URI the executor builds for basePath.
     */
    protected Uri buildUriWithBase(String path, String basePath) {
        Uri baseUrl = executor.buildBaseUri(basePath, true);
        return baseUrl.buildUpon().appendEncodedPath(path).build();
    }

    protected RequestExecutor getExecutor() {
        return executor;
    }

    /**
     * Verifies query string for search requests.
     *
     * @param query query string to validate
     * @return <code>true</code> if query is valid
     */
    public boolean isValidQuery(String query) {
        // The query must be non-empty and shorter than 200 characters: 199 characters pass, 200
        // fail, and null fails through TextUtils.isEmpty.
        return !TextUtils.isEmpty(query) && query.length() < 200;
    }

    public synchronized void setApiPath(String path, boolean appRootInRoot) {
        // Only a real change updates the field and registers a ValueFlag with the executor.
        // Setting the same path again does nothing, and an empty or null path is stored without
        // registering anything.
        if (!TextUtils.equals(apiPath, path)) {
            apiPath = path;

            if (!TextUtils.isEmpty(path)) {
                executor.registerState(new ValueFlag(path, appRootInRoot));
            }
        }
    }

}
