/*
 * Sends HTTP requests through a Transport, checking connectivity through ConnectionHelper before
 * each attempt and OAuth-signing requests that carry client info with a clock offset against the
 * server. executeWithRetry is the core: an inner loop retries socket failures while the request's
 * repeat budget lasts, and an outer loop reruns the request whenever the response handler asks to
 * repeat, follow a redirect or resync the clock. The offset is static, shared by every executor,
 * cached in default SharedPreferences and refreshed by a HEAD ping whose Date header is compared
 * with the local clock. Construction binds the monitor service, whose connect callback installs
 * this executor's ApiConnectionListener so host states registered here reach the service on each
 * connect.
 */
package com.lanvilor.sdk.client;

import text.MessageBuilder;

import app.ipc2.QueryStringBuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.async.TaskWrapper.ErrorListener;

import app.net2.AuthPreferences;
import app.net2.GsonFactory;
import app.net2.OkHttpRequestAdapter;
import app.net2.Options;
import app.net2.ResponseBodies;
import rest.Tasks;
import app.net2.TimestampedConsumer;
import rest.Transport;
import app.net2.ValueFlag;

import oauth.signpost.OAuthConsumer;

import com.lanvilor.sdk.client.callbacks.DefaultHttpResponseHandler;
import com.lanvilor.sdk.client.callbacks.DefaultSocketErrorCallback;
import com.lanvilor.sdk.client.callbacks.IHttpResponseHandler;
import com.lanvilor.sdk.client.callbacks.ISocketErrorCallback;
import com.lanvilor.sdk.exceptions.AuthenticationException;
import com.lanvilor.sdk.exceptions.BadResponseException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import oauth.signpost.exception.OAuthException;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestExecutor {
    private static final com.google.firebase.MergedHelpers defaultRequestHandler = new com.google.firebase.MergedHelpers();
    private static final ISocketErrorCallback defaultSocketErrorCallback = new DefaultSocketErrorCallback();
    private static final IHttpResponseHandler defaultResponseHandler = new DefaultHttpResponseHandler();
    /**
     * SimpleDateFormat is not thread-safe, so parsing synchronizes on this shared instance;
     * Locale.US keeps English day and month names whatever the device locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss ZZZZ", Locale.US);
    /**
     * Local clock minus server clock in milliseconds; 0 means unknown, so the next signed request
     * loads it from preferences or pings the server.
     */
    private static final AtomicLong timestampDiff = new AtomicLong(0);
    final Options settings;
    final Context context;
    private final AuthPreferences authManager;
    private final Gson gson;
    /**
     * Host label to flag, guarded by synchronizing on the map itself and replayed to the monitor
     * by ApiConnectionListener on each connect.
     */
    private final HashMap<String, ValueFlag> connectionStates;
    /**
     * Package-private so ConnectionHelper's binding callback can hand it to the service.
     */
    ApiConnectionListener connectionListener;
    private Transport transport;
    private ErrorListener errorListener;
    private com.google.firebase.MergedHelpers activeRequestHandler;
    private ISocketErrorCallback socketErrorCallback;
    private IHttpResponseHandler responseHandler;

    public RequestExecutor(Context context, Transport transport, AuthPreferences authManager) {
        this.settings = new Options();
        this.gson = GsonFactory.getGson();
        this.connectionStates = new HashMap<>();
        this.connectionListener = new ApiConnectionListener();
        this.context = context.getApplicationContext();
        this.transport = transport;
        this.authManager = authManager;
        this.errorListener = null;
        this.activeRequestHandler = defaultRequestHandler;
        this.socketErrorCallback = defaultSocketErrorCallback;
        this.responseHandler = defaultResponseHandler;
        // Stored in the settings only; setTimeout later pushes changed values to the transport as
        // well.
        this.settings.setTimeout(10L);
        String appVersion = "";

        try {
            // If the package cannot be found the version stays empty and an empty string is passed
            // to setUserAgent.
            appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ;
        }

        this.settings.setUserAgent(appVersion);
        // The callback handed to init is how the binding callback later reaches this executor's
        // connectionListener.
        ConnectionHelper.init(this.context, new NetworkCallback());
    }

    /**
     * Returns the response still open for SUCCESS, IGNORE and unfollowed redirects, so the caller
     * must close it; a response that leads to another attempt is closed before the loop restarts.
     */
    private Response executeWithRetry(HttpRequest request) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        // Counts handler-driven reruns and is passed to the handler with each response; socket
        // retries do not advance it.
        int attempt = 0;

        while(true) {
            // Counts socket retries within one handler attempt, used only in the log line and
            // reset on each outer pass; the limit itself is the request's budget drained by
            // consumeRepeat.
            int repeat = 0;

            while(true) {
                // Waits until the monitor is bound and knows the network state before the
                // availability check below.
                ConnectionHelper.forceCheck();
                if(!ConnectionHelper.isNetworkAvailable(true)) {
                    // A fresh state update is scheduled before refusing, so a later call may find
                    // the network available again.
                    ConnectionHelper.clearConnectionState();
                    throw new NotAllowedConnectionException(402);
                } else if(request.canUseCache() && !request.getClientInfo().isAuthorized()) {
                    // A request that wants the cached token while its client is not authorized is
                    // refused before any network work.
                    throw new NotAllowedRequestExecution(501);
                } else {
                    // The settings may rewrite the host; the rewritten host is what the service is
                    // asked about and what is marked failed on socket errors.
                    String host = this.settings.rewriteHost(request.getUri());
                    // Only hosts the service answers true for in isApiHostAvailable are checked;
                    // any other host skips this step.
                    if(ConnectionHelper.isHostResolvable(host) && !ConnectionHelper.canConnectTo(host, true)) {
                        throw new NotAllowedConnectionException(403);
                    } else {
                        // Rebuilt on every pass, so redirect changes to the request's URI and
                        // params take effect on the next attempt.
                        Request rawRequest = request.buildOkHttpRequest(this.settings);
                        if(request.getHasClientInfo()) {
                            boolean useTokenFromCache = request.canUseCache();
                            String key = this.authManager.getClientId();
                            String secret = this.authManager.getClientSecret();
                            // A zero offset triggers a load: the stored value if preferences hold
                            // one, else a server ping that itself runs through this method.
                            if(timestampDiff.get() == 0L) {
                                SharedPreferences tokenKey = PreferenceManager.getDefaultSharedPreferences(this.context);
                                if(tokenKey.contains("rest_timestamp_diff")) {
                                    timestampDiff.set(tokenKey.getLong("rest_timestamp_diff", 0L));
                                } else {
                                    this.syncServerTime();
                                }
                            }

                            long diff = timestampDiff.get();
                            OAuthConsumer consumer = new TimestampedConsumer(key, secret, diff);
                            String token = null;

                            if(useTokenFromCache) {
                                token = this.authManager.getToken();
                            }

                            if(token != null) {
                                // The stored token is a query string; parsing it behind a dummy
                                // scheme and host lets Uri pull out both parameters, e.g.
                                // oauth_token=a&oauth_token_secret=b gives token a and secret b.
                                Uri uri = Uri.parse("scheme://domain?" + token);
                                consumer.setTokenWithSecret(uri.getQueryParameter("oauth_token"), uri.getQueryParameter("oauth_token_secret"));
                            }

                            try {
                                rawRequest = (Request)((OkHttpRequestAdapter)consumer.sign(rawRequest)).getRequest();
                            } catch (OAuthException e) {
                                // Signing failures become unchecked, escaping the declared
                                // exceptions and reaching execute's error listener.
                                throw new RuntimeException(e);
                            }
                        }

                        Response response;
                        try {
                            // The second argument is false only for HEAD; sendRequest passes its
                            // acceptGzip flag in the same position.
                            response = ((Tasks)this.transport).execute(rawRequest, request.getMethod() != Method.HEAD);
                        } catch (IOException e) {
                            Log.e("RequestExecutor", MessageBuilder.start("Uri: ").append(request.getUri()).append(" Try #").append(repeat).append(" failed: ").append(e.getMessage()).toString());
                            ISocketErrorCallback.Action socketAction;
                            // consumeRepeat draws down the request's retry budget; once it is
                            // spent the socket error is rethrown wrapped in RestIOException.
                            if(request.consumeRepeat()) {
                                socketAction = ISocketErrorCallback.Action.REPEAT;
                            } else {
                                socketAction = ISocketErrorCallback.Action.THROW_EXCEPTION;
                            }

                            if(socketAction == ISocketErrorCallback.Action.DEFAULT) {
                                if(request.consumeRepeat()) {
                                    socketAction = ISocketErrorCallback.Action.REPEAT;
                                } else {
                                    socketAction = ISocketErrorCallback.Action.THROW_EXCEPTION;
                                }
                            }

                            switch(socketAction) {
                                case REPEAT:
                                    // The host is dropped from the service's API host list, then
                                    // the inner loop restarts from the connectivity checks with
                                    // the same request.
                                    ConnectionHelper.markHostFailed(host);
                                    ++repeat;
                                    continue;
                                case THROW_EXCEPTION:
                                    throw new RestIOException(e);
                                case DEFAULT:
                                    throw new IllegalStateException("Default handler must not return DEFAULT action");
                                default:
                                    throw new IllegalStateException("Wrong Action");
                            }
                        }

                        // For requests that accept gzip, a missing or empty X-4s header marks the
                        // reply as not from the API server; that is fatal unless the request is
                        // authenticated.
                        if(request.getAcceptGzip()) {
                            try {
                                if(TextUtils.isEmpty(response.header("X-4s"))) {
                                    IllegalArgumentException cause = new IllegalArgumentException("Response from non-API server");
                                    throw new BadResponseException(cause);
                                }
                            } catch (BadResponseException e) {
                                if(!request.getAuthenticated()) {
                                    throw e;
                                }

                                // A tolerated non-API response goes to the handler, which decides
                                // whether to send the request again.
                            }
                        }

                        // The custom handler decides first; DEFAULT defers to the built-in
                        // handler, which must return a concrete action.
                        IHttpResponseHandler.Action responseAction = this.responseHandler.handle(response, request, attempt);
                        if(responseAction == IHttpResponseHandler.Action.DEFAULT) {
                            responseAction = ((DefaultHttpResponseHandler)defaultResponseHandler).handle(response, request, attempt);
                        }

                        switch(responseAction) {
                            case SUCCESS:
                                return response;
                            case IGNORE:
                                Log.w("RequestExecutor", "Handler returned IGNORE action while executing response");
                                return response;
                            case THROW_EXCEPTION:
                                try {
                                    // The exception is built from the response; an IOException
                                    // while reading it becomes RestIOException, and an
                                    // AuthenticationException clears the session before
                                    // propagating.
                                    throw RestStatusCodeException.fromResponse(response);
                                } catch (IOException e) {
                                    throw new RestIOException(e);
                                } catch (AuthenticationException e) {
                                    this.authManager.resetSession();
                                    throw e;
                                }
                            case REPEAT:
                                Log.i("RequestExecutor", "Repeating request");
                                // Leaves the switch so the response is closed and the outer loop
                                // runs again with the attempt count raised.
                                break;
                            case REDIRECT:
                                // Without redirect following, the response that asked for a
                                // redirect is returned open to the caller.
                                if(!request.isFollowRedirects()) {
                                    return response;
                                }

                                Log.i("RequestExecutor", "Redirect");
                                String redirectLocation = response.header("Location");
                                if(redirectLocation == null) {
                                    throw new IllegalArgumentException("Expected to handle redirect, but Location header is absent");
                                }

                                // Location becomes the new default URI and X-Location, when
                                // present, the custom URL; the next pass rebuilds the request from
                                // these and the adjusted params.
                                request.setDefaultUri(Uri.parse(redirectLocation));
                                String customLocation = response.header("X-Location");
                                if(!TextUtils.isEmpty(customLocation)) {
                                    request.setCustomUrl(Uri.parse(customLocation));
                                }

                                request.getParams().put("Accept", "*/*");
                                request.getParams().remove("Content-Type");
                                break;
                            case DEFAULT:
                                throw new IllegalStateException("Default handler must not return DEFAULT action");
                            case UPDATE_TIMESTAMP:
                                Log.i("RequestExecutor", "Updating timestamp");
                                // Resyncs the offset, then the next pass re-signs the request with
                                // the new value.
                                this.syncServerTime();
                                break;
                            default:
                                throw new IllegalStateException("Wrong Action");
                        }

                        // Reached only by REPEAT, a followed REDIRECT and UPDATE_TIMESTAMP; the
                        // response is closed because a new one replaces it.
                        response.close();
                        ++attempt;
                        // Leaves the inner loop; the outer loop resets the socket retry counter
                        // and starts over.
                        break;
                    }
                }
            }
        }
    }

    private void syncServerTime() throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        // The check under the lock passes unless another call changed the offset meanwhile. The
        // offset is replaced only once the ping has answered, so other requests never sign with a
        // cleared one; a missing or unparsable Date stores 0, and the next signed request tries
        // again.
        long seenDiff = timestampDiff.get();
        synchronized(this) {
            if(timestampDiff.get() == seenDiff) {
                long diff = 0L;
                // Built from buildBaseUri("api", false), so no version segment, with dev/ping.jsp
                // appended over https.
                Uri pingUri = this.buildBaseUri("api", false).buildUpon().scheme("https").appendEncodedPath("dev/ping.jsp").build();
                HttpRequest request = new HttpRequest(pingUri, Method.HEAD);
                // The ping runs through the full retry path, so the connectivity checks and
                // response handler apply to it too.
                String date = this.executeWithRetry(request).header("Date");
                if(date != null) {
                    try {
                        Date serverDate;
                        synchronized(dateFormat) {
                            serverDate = dateFormat.parse(date);
                        }
                        // Positive when the local clock runs ahead: a local time of 1,000,500 ms
                        // against a server time of 1,000,000 ms gives 500.
                        diff = System.currentTimeMillis() - serverDate.getTime();
                    } catch (ParseException e) {
                        Log.e("RequestExecutor", e.getMessage());
                    }
                }
                this.saveTimestampDiff(diff);
            }
        }
    }

    /**
     * Keeps the first state for a value unless a flagged state replaces an unflagged one:
     * (x,false) then (x,true) stores true, and a later (x,false) leaves true in place.
     */
    public void registerState(ValueFlag state) {
        synchronized(this.connectionStates) {
            ValueFlag oldState = this.connectionStates.get(state.getValue());
            if(oldState == null || !oldState.isFlag() && state.isFlag()) {
                this.connectionStates.put(state.getValue(), state);
            }

        }
    }

    /**
     * Accepts only Content-Type values starting with application/json, so application/json;
     * charset=utf-8 passes; the response is closed on each rejection and the body stream after
     * parsing.
     */
    public <T> T executeForJson(HttpRequest request, final Class<T> dataClass) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        Response response = this.execute(request);

        Object result;
        try {
            String content = response.header("Content-Type");
            if(content == null) {
                content = "";
            }

            if(!content.startsWith("application/json")) {
                response.close();
                throw new BadResponseException(new JsonSyntaxException("Bad response content type: " + content));
            }

            // A null stream means the response has no body to parse.
            InputStream inputStream = ResponseBodies.openBodyStream(response);
            if(inputStream == null) {
                response.close();
                throw new BadResponseException(new JsonSyntaxException("No response content"));
            }

            InputStreamReader reader = new InputStreamReader(inputStream);

            try {
                result = this.gson.fromJson(reader, dataClass);
            } finally {
                // Close failures are ignored so they cannot replace the parse result or its
                // exception.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ;
                }

                try {
                    reader.close();
                } catch (IOException e) {
                    ;
                }

            }
        } catch (IOException e) {
            throw new RestIOException(e);
        } catch (JsonSyntaxException e) {
            throw new RestJsonSyntaxException(e);
        }

        return (T) result;
    }

    /**
     * Any exception, checked or unchecked, goes to the error listener when one is set and is then
     * rethrown unchanged.
     */
    public Response execute(HttpRequest request) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        try {
            return this.executeWithRetry(request);
        } catch (Exception e) {
            if(this.errorListener != null) {
                this.errorListener.onError(e);
            }

            throw e;
        }
    }

    /**
     * Skips the connectivity checks, signing and response handler used by execute, and follows
     * redirects on its own.
     */
    public Response sendRequest(Method method, Uri uri, RequestBody body, Map<String, String> headers, boolean acceptGzip) throws IOException {
        Request.Builder builder;
        switch(method) {
            case GET:
                builder = new Request.Builder();
                builder.get();
                builder.url(uri.toString());
                break;
            case POST:
                builder = new Request.Builder();
                builder.method("POST", body);
                builder.url(uri.toString());
                break;
            case HEAD:
                builder = new Request.Builder();
                builder.method(Method.HEAD.toString(), null);
                builder.url(uri.toString());
                break;
            case DELETE:
            // DELETE and PUT both land here and are rejected.
            default:
                throw new IllegalArgumentException("Allow only GET and HEAD methods");
        }

        if(headers != null) {
            // Headers.of fails on a null name or value, so the map must hold none.
            builder.headers(Headers.of(headers));
        }

        Request request = builder.build();
        Response response = ((Tasks)this.transport).execute(request, acceptGzip);
        int code = response.code();
        // 301, 302 and 307 recurse with the same method, body and headers; any other code, 303 and
        // 308 included, is returned as is.
        switch(code) {
            case 301:
            case 302:
            case 307:
                String location = response.header("Location");
                if(TextUtils.isEmpty(location)) {
                    throw new IllegalArgumentException("Expected to handle redirect, but Location header is absent");
                }

                // Closed before recursing since only the final response is handed back.
                response.close();
                return this.sendRequest(method, Uri.parse(location), body, headers, acceptGzip);
            default:
                return response;
        }
    }

    public AuthPreferences getAuthManager() {
        return this.authManager;
    }

    public Context getContext() {
        return this.context;
    }

    public Options getSettings() {
        return this.settings;
    }

    /**
     * With withVersion true a v1_2 path segment is appended after the host from buildHost.
     */
    public Uri buildBaseUri(String host, boolean withVersion) {
        Uri.Builder builder = Uri.EMPTY.buildUpon().scheme("https").authority(this.buildHost(host));
        if(withVersion) {
            builder.appendEncodedPath("v1_2");
        }

        return builder.build();
    }

    public String buildHost(String host) {
        // A null or empty host yields the global domain alone; otherwise the host is combined with
        // it through QueryStringBuilder with "." as its second argument.
        return !TextUtils.isEmpty(host)?QueryStringBuilder.start(host, ".").append(Options.getGlobalDomain()).toString():Options.getGlobalDomain();
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setResponseHandler(IHttpResponseHandler responseHandler){
        this.responseHandler = responseHandler;
    }

    /**
     * Only a changed value is written, and it goes to both the stored settings and the transport.
     */
    public void setTimeout(long timeout) {
        if(this.settings.getTimeout() != timeout) {
            this.settings.setTimeout(timeout);
            ((Tasks)this.transport).setTimeout(timeout);
        }

    }

    /**
     * Updates the shared offset and its stored copy; 0 deletes the key rather than saving 0, so
     * the load in executeWithRetry finds nothing and pings again.
     */
    public void saveTimestampDiff(long diff) {
        timestampDiff.set(diff);
        SharedPreferences tokenKey = PreferenceManager.getDefaultSharedPreferences(this.context);
        if(diff != 0L) {
            tokenKey.edit().putLong("rest_timestamp_diff", diff).apply();
        } else {
            tokenKey.edit().remove("rest_timestamp_diff").apply();
        }

    }

    public enum Method {
        GET, POST, DELETE, HEAD, PUT;
    }

    // Lets the service connection reach this executor once the monitor is bound
    class NetworkCallback implements ConnectionHelper.NetworkListener {
        /**
         * Used by ConnectionHelper's binding callback to find the executor whose listener it
         * installs.
         */
        RequestExecutor getExecutor() {
            return RequestExecutor.this;
        }
    }

    class ApiConnectionListener implements ConnectionMonitorService.ConnectionListener {
        ApiConnectionListener() {
        }

        RequestExecutor getExecutor() {
            return RequestExecutor.this;
        }

        /**
         * On each monitor connect the service's host list is cleared, the api host is registered
         * as flagged, then every stored state is registered again with its value passed through
         * buildHost.
         */
        @Override
        public void onConnected() {
            ConnectionHelper.checkConnection();
            ConnectionHelper.registerState(new ValueFlag(RequestExecutor.this.buildHost("api"), true));
            // Iterates under the map lock so registerState on another thread cannot change the map
            // mid-loop.
            synchronized(RequestExecutor.this.connectionStates) {
                for (ValueFlag state : RequestExecutor.this.connectionStates.values()) {
                    ConnectionHelper.registerState(new ValueFlag(RequestExecutor.this.buildHost(state.getValue()), state.isFlag()));
                }

            }
        }
    }
}
