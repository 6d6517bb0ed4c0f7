/*
 * Opens a stream for the request through the call's StreamAllocation, then passes that stream and
 * the allocation's connection to the rest of the chain.
 */
package app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.RealInterceptorChain;

/**
 * Перехватчик, который открывает поток для запроса и передаёт запрос дальше по цепочке.
 */
public final class RequestBridgeInterceptor implements Interceptor {
    public RequestBridgeInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Relies on OkHttp's internal chain type; any other Chain implementation throws
        // ClassCastException here.
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        StreamAllocation streamAllocation = realChain.streamAllocation();

        // Non-GET requests get extensive connection health checks. For example, a POST gives true
        // and a GET gives false.
        boolean doExtensiveHealthChecks = !request.method().equals("GET");

        // Java evaluates arguments left to right, so newStream acquires the connection before
        // connection() reads it.
        return realChain.proceed(request, streamAllocation,
                streamAllocation.newStream(client, chain, doExtensiveHealthChecks),
                streamAllocation.connection());
    }

    public final OkHttpClient client;
}
