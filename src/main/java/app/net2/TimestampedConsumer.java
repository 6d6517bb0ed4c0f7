package app.net2;

import java.security.SecureRandom;
import java.util.Random;

import oauthcore.OAuthConsumerBase;
import oauthhttp.SignableRequest;

import okhttp3.y_2;

public class TimestampedConsumer extends OAuthConsumerBase {
    private static final Random random = new SecureRandom();
    private long startTime;

    public TimestampedConsumer(String consumerKey, String consumerSecret, long startTime2) {
        super(consumerKey, consumerSecret);
        this.startTime = startTime2;
    }

    @Override
    protected SignableRequest wrapRequest(Object o) {
        if (o instanceof y_2) {
            return new OkHttpRequestAdapter((y_2) o);
        }
        throw new IllegalArgumentException(new StringBuilder().append("This consumer expects requests of type ").append(SignableRequest.class.getCanonicalName()).toString());
   }

    // seconds elapsed since startTime
    @Override
    protected String createTimestamp() {
        return Long.toString((System.currentTimeMillis() - this.startTime) / 1000);
    }

    @Override
    public String createNonce() {
        return Long.toString(random.nextLong());
    }
}
