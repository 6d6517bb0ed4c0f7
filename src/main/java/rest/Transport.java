package rest;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The HTTP connection layer under RequestExecutor: sends one prepared request and returns the raw
 * response, without following redirects.
 */
public interface Transport {

    /**
     * Without acceptGzip the body is asked for uncompressed, so byte counts and ranges are those of
     * the content itself. A header the caller already set is kept either way.
     */
    Response execute(Request request, boolean acceptGzip) throws IOException;

    /**
     * How long, in seconds, an idle connection is kept for reuse. 0 keeps none.
     */
    void setTimeout(long timeout);
}
