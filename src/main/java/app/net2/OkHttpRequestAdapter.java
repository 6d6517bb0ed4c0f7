/*
 * Adapts an OkHttp Request to the signpost HttpRequest interface so an OAuth consumer can read and
 * sign it. OkHttp requests are immutable, so each change builds a new Request and replaces the
 * held one. After signing, callers must fetch the result from unwrap() or getRequest(), not from
 * the original request object.
 */
package app.net2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.http.HttpRequest;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.Request;

public class OkHttpRequestAdapter implements HttpRequest {
    private Request request;

    public OkHttpRequestAdapter(Request request) {
        this.request = request;
    }

    @Override
    public String getRequestUrl() {
        return this.request.url().toString();
    }

    @Override
    public void setRequestUrl(String url) {
        this.request = this.request.newBuilder().url(url).build();
    }

    @Override
    public InputStream getMessagePayload() throws IOException {
        // Requests without a body yield null. Otherwise the body is copied into a fresh buffer on
        // each call, so it can be read repeatedly.
        RequestBody requestBody = this.request.body();
        if (requestBody == null) {
            return null;
        }
        okio.Buffer body = new okio.Buffer();
        requestBody.writeTo(body);
        return body.inputStream();
    }

    @Override
    public String getHeader(String name) {
        return this.request.header(name);
    }

    @Override
    public Map<String, String> getAllHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Only one value is kept per header name, so repeated headers collapse to a single entry.
        for (String name : this.request.headers().names()) {
            headers.put(name, this.request.header(name));
        }
        return headers;
    }

    @Override
    public Object unwrap() {
        return this.request;
    }

    public Object getRequest() {
        return this.request;
    }

    @Override
    public String getContentType() {
        RequestBody requestBody = this.request.body();
        if (requestBody == null) {
            return null;
        }
        MediaType mediaType = requestBody.contentType();
        return mediaType == null ? null : mediaType.toString();
    }

    @Override
    public String getMethod() {
        return this.request.method();
    }

    @Override
    public void setHeader(String name, String value) {
        Request.Builder builder = this.request.newBuilder();
        // header() replaces any existing values for the name rather than adding another.
        builder.header(name, value);
        this.request = builder.build();
    }
}
