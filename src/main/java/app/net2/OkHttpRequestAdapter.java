package app.net2;

import java.io.EOFException;
import java.io.InputStream;

import oauthhttp.SignableRequest;

import okhttp3.A_2;
import okhttp3.v_2;
import okhttp3.y_2;

public class OkHttpRequestAdapter implements SignableRequest {
    private y_2 request;

    public OkHttpRequestAdapter(y_2 request2) {
        this.request = request2;
    }

    @Override
    public String getUrl() {
        return this.request.i().toString();
    }

    @Override
    public InputStream getPayload() throws EOFException {
        A_2 requestBody = this.request.a();
        if (requestBody == null) {
            return null;
        }
        okio.e body = new okio.e();
        requestBody.d(body);
        return body.S();
    }

    @Override
    public String getHeader(String str) {
        return this.request.c(str);
    }

    public Object getRequest() {
        return this.request;
    }

    @Override
    public String getContentType() {
        A_2 requestBody = this.request.a();
        if (requestBody == null) {
            return null;
        }
        v_2 mediaType = requestBody.b();
        return mediaType == null ? null : mediaType.toString();
    }

    @Override
    public String getMethod() {
        return this.request.g();
    }

    @Override
    public void setHeader(String str, String str2) {
        y_2.a_2 builder = this.request.h();
        builder.a(str, str2);
        this.request = builder.b();
    }
}
