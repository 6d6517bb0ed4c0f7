/*
 * Holds one outgoing HTTP call: its method, target URI, form parameters, headers, optional body,
 * and retry counters that a caller spends while deciding whether to retry. buildOkHttpRequest
 * turns this state into an OkHttp Request. For each method it chooses whether the parameters go
 * into the query string or a form body, then fills in standard headers from the given Options.
 * Until resolveCustomUrl succeeds, the default URI is used; after that, getUri and every later
 * build use the custom URL. The headers builder is kept across builds, so headers written by one
 * build remain for the next.
 */
package com.lanvilor.sdk.client;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import app.net2.AuthPreferences;
import app.net2.FormParams;
import app.net2.Options;
import app.ipc2.QueryStringBuilder;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.CacheControl;
import okhttp3.internal.Util;

public class HttpRequest {
    private RequestExecutor.Method method;
    private boolean hasClientInfo = true;
    private boolean noCache = false;
    private boolean noRetry = false;
    private Uri customUrl;
    private Uri defaultUri;
    private boolean customUrlResolved = false;
    private FormParams params;
    private Headers.Builder headers;
    private RequestBody body;
    /**
     * Each of these budgets starts at one, so its consume method returns true once and then false.
     * Only the auth and repeat budgets have setters, and a zero or negative value makes consume
     * return false straight away.
     */
    private int authRetriesLeft = 1;
    private int timestampRetriesLeft = 1;
    private int repeatsLeft = 1;
    private boolean authenticated = true;
    private boolean acceptGzip = false;
    private AuthPreferences clientInfo = null;
    private String tag;
    private boolean followRedirects = true;

    /**
     * Switches to the custom URL once; returns true only on the call that switched.
     */
    public boolean resolveCustomUrl(){
        boolean resolved = false;
        // If no custom URL is set, the flag stays false, so a call made after setCustomUrl can
        // still switch. After a switch, every later call returns false and getUri keeps returning
        // the custom URL.
        if(!customUrlResolved){
            resolved = customUrl != null;
            customUrlResolved = resolved;
        }
        return resolved;
    }

    /**
     * Requests built this way have no client info and get noCache forced on after delegating, so
     * canUseCache is always false for them.
     */
    public HttpRequest(Uri uri, RequestExecutor.Method method){
        this(uri, method, null);
        noCache = true;
    }

    /**
     * Appends every form parameter to the current URI as a query parameter; for example, params
     * {a=1} on /files gives /files?a=1.
     */
    private Uri buildUri() {
        Uri.Builder builder = getUri().buildUpon();
        for(String key: params.keySet()){
            // appendQueryParameter encodes the value itself.
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.build();
    }

    public HttpRequest(Uri uri, RequestExecutor.Method method, AuthPreferences clientInfo){
        this.headers = new Headers.Builder();
        this.params = new FormParams();
        this.defaultUri = uri;
        this.method = method;
        this.clientInfo = clientInfo;
        this.hasClientInfo = clientInfo != null;
    }

    /**
     * With the default budget of one, the first call returns true and the second returns false;
     * true means the caller may retry.
     */
    public boolean consumeTimestampRetry(){
        if(timestampRetriesLeft > 0){
            timestampRetriesLeft--;
            return true;
        }
        return false;
    }

    public boolean consumeRepeat(){
        if(repeatsLeft > 0){
            repeatsLeft--;
            return true;
        }
        return false;
    }

    public boolean consumeAuthRetry(){
        if(authRetriesLeft > 0){
            authRetriesLeft--;
            return true;
        }
        return false;
    }

    /**
     * Needs client info present with neither caching nor retries disabled; any one failing
     * condition returns false.
     */
    public boolean canUseCache(){
        return hasClientInfo && !noCache && !noRetry && clientInfo != null;
    }

    /**
     * Replaces any earlier value with token:base64(resourceId). NO_WRAP keeps line breaks out of
     * the Base64 text, since a header value cannot carry them.
     */
    public void addPasswordHeader(String authToken, String resourceId) {
        byte[] values = resourceId.getBytes();
        headers.set("Password-Protection",
                QueryStringBuilder.concat(authToken, ":")
                        .append(Base64.encodeToString(values, Base64.NO_WRAP))
                        .toString()
        );
    }

    public Request buildOkHttpRequest(Options options){

        Request.Builder builder;
        switch (method) {
            case GET: {
                builder = new Request.Builder();
                builder.get();
                builder.url(options.buildUrl(buildUri()));
                break;
            }
            case HEAD: {
                builder = new Request.Builder();
                builder.url(options.buildUrl(buildUri()));
                builder.method("HEAD", null);
                break;
            }
            // With an explicit body, the parameters travel in the query string. Without one, they
            // become the form-encoded body and the URL is left bare.
            case POST: {
                builder = new Request.Builder();
                if(body != null) {
                    builder.url(options.buildUrl(buildUri()));
                    builder.method("POST", body);
                }
                else {
                    builder.url(options.buildUrl(getUri()));
                    builder.method("POST", params.toFormBody());
                }
                break;
            }
            // PUT never puts parameters in the URL; they are sent as the body only when no
            // explicit body is set.
            case PUT: {
                builder = new Request.Builder();
                builder.url(options.buildUrl(getUri()));
                if (body != null) {
                    builder.method("PUT", body);
                }
                else {
                    builder.method("PUT", params.toFormBody());
                }
                break;
            }
            case DELETE: {
                builder = new Request.Builder();
                builder.url(options.buildUrl(buildUri()));
                // DELETE sends OkHttp's empty body rather than none, with its parameters in the
                // query.
                builder.method("DELETE", Util.EMPTY_REQUEST);
                break;
            }
            default: {
                throw new IllegalArgumentException("Wrong method");
            }
        }

        // A Connection header set by the caller wins. Otherwise a zero timeout asks for close and
        // any other timeout for keep-alive, and later builds keep that first choice.
        if (headers.get("Connection") == null) {
            if (options.getTimeout() == 0) {
                headers.set("Connection", "close");
            } else {
                headers.set("Connection", "Keep-Alive");
            }
        }

        // The gzip header is only added, never removed, so it stays even if a later build's
        // Options has this disabled.
        if (options.isEnabled()) {
            headers.set("Accept-Encoding", "gzip");
        }

        headers.set("User-Agent", "Android");
        headers.set("Accept", "application/json");

        // When the caller left Content-Type empty, it defaults to form encoding for every method,
        // GET and DELETE included.
        if (TextUtils.isEmpty(headers.get("Content-Type"))) {
            headers.set("Content-Type", "application/x-www-form-urlencoded");
        }

        if (options.isResumable()) {
            headers.set("allowAbusiveContent", String.valueOf(options.isResumable()));
        }

        String cV = options.getUserAgent();
        if (!TextUtils.isEmpty(cV)) {
            headers.set("X-Client-Version", cV);
        }

        if(options.isDebug()){
            // This header is sent only in debug mode, and only when the client info yields a
            // non-empty value.
            String uid = clientInfo != null ? clientInfo.getAltDomain(): null;
            if(!TextUtils.isEmpty(uid)){
                headers.set("Client-Unique-ID", uid);
            }
        }

        builder.headers(headers.build());
        // FORCE_NETWORK makes OkHttp skip its response cache for this request.
        builder.cacheControl(CacheControl.FORCE_NETWORK);

        return builder.build();
    }

    public AuthPreferences getClientInfo(){
        return clientInfo;
    }

    public Headers.Builder getHeaders(){
        return headers;
    }

    public FormParams getParams(){
        return params;
    }
        
    public RequestExecutor.Method getMethod(){
        return method;
    }

    public Uri getUri(){
        // Setting a custom URL alone changes nothing here; it is returned only after
        // resolveCustomUrl has switched to it.
        if(!(customUrlResolved && customUrl != null)){
            return defaultUri;
        }
        return customUrl;
    }
    
    public String getTag() {
        return tag;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean getAcceptGzip() {
        return acceptGzip;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public boolean getHasClientInfo() {
        return hasClientInfo;
    }

    public void setCustomUrl(Uri customUrl){
        this.customUrl = customUrl;
    }

    public void setNoRetry(boolean noRetry){
        this.noRetry = noRetry;
    }
    
    public void setAcceptGzip(boolean acceptGzip) {
        this.acceptGzip = acceptGzip;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setParams(FormParams params) {
        this.params = params;
    }

    public void setNoCache(boolean noCache) {
        this.noCache = noCache;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRepeatsLeft(int repeatsLeft) {
        this.repeatsLeft = repeatsLeft;
    }

    public void setAuthRetriesLeft(int authRetriesLeft) {
        this.authRetriesLeft = authRetriesLeft;
    }


    public void setDefaultUri(Uri defaultUri) {
        this.defaultUri = defaultUri;
    }
}
