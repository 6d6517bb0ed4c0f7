/*
 * A signpost OAuth consumer that signs OkHttp Requests through OkHttpRequestAdapter. Its
 * timestamps count seconds from a start time given at construction, and its nonces are random
 * longs from a SecureRandom.
 */
package app.net2;

import java.security.SecureRandom;
import java.util.Random;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.http.HttpRequest;

import okhttp3.Request;

public class TimestampedConsumer extends AbstractOAuthConsumer {
    private static final Random random = new SecureRandom();
    private long startTime;

    public TimestampedConsumer(String consumerKey, String consumerSecret, long startTime) {
        super(consumerKey, consumerSecret);
        this.startTime = startTime;
    }

    @Override
    protected HttpRequest wrap(Object o) {
        if (o instanceof Request) {
            return new OkHttpRequestAdapter((Request) o);
        }
        // Any argument that is not an OkHttp Request is refused with IllegalArgumentException.
        throw new IllegalArgumentException(new StringBuilder().append("This consumer expects requests of type ").append(HttpRequest.class.getCanonicalName()).toString());
   }

    // seconds elapsed since startTime
    @Override
    protected String generateTimestamp() {
        // For example, a startTime 5,999 ms before now gives 5999 / 1000 = 5, so the timestamp is
        // "5".
        return Long.toString((System.currentTimeMillis() - this.startTime) / 1000);
    }

    @Override
    public String generateNonce() {
        // nextLong can be negative, so a nonce may start with '-'.
        return Long.toString(random.nextLong());
    }
}
