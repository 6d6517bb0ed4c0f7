package rest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.net2.CachingDnsResolver;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp implementation of Transport. Redirects are returned to the caller (RequestExecutor
 * follows them itself). Changing the keep-alive time swaps in a client with a new connection pool.
 */
public class Tasks implements Transport {

    private static final int MAX_IDLE_CONNECTIONS = 5;

    private static Tasks shared;
    private static Tasks sharedRedirecting;

    private volatile OkHttpClient client;

    public Tasks() {
        this(false);
    }

    /**
     * Hosts resolve through CachingDnsResolver, so an address that ApiPinger found alive is used
     * for the request.
     */
    public Tasks(boolean followRedirects) {
        this.client = new OkHttpClient.Builder()
                .dns(new CachingDnsResolver())
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .build();
    }

    /**
     * A shared transport, one per redirect mode (ApiPinger pings without following redirects).
     */
    public static synchronized Tasks getInstance(boolean followRedirects) {
        if (followRedirects) {
            if (sharedRedirecting == null) {
                sharedRedirecting = new Tasks(true);
            }
            return sharedRedirecting;
        }
        if (shared == null) {
            shared = new Tasks(false);
        }
        return shared;
    }

    @Override
    public Response execute(Request request, boolean acceptGzip) throws IOException {
        if (request.header("Accept-Encoding") == null) {
            request = request.newBuilder()
                    .header("Accept-Encoding", acceptGzip ? "gzip" : "identity")
                    .build();
        }
        return client.newCall(request).execute();
    }

    @Override
    public synchronized void setTimeout(long timeout) {
        ConnectionPool pool = timeout > 0
                ? new ConnectionPool(MAX_IDLE_CONNECTIONS, timeout, TimeUnit.SECONDS)
                : new ConnectionPool(0, 1, TimeUnit.SECONDS);
        OkHttpClient previous = client;
        client = previous.newBuilder().connectionPool(pool).build();
        previous.connectionPool().evictAll();
    }
}
