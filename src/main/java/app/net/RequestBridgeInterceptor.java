package app.net;

import java.io.IOException;

import app.http.InterceptorChain;

import okhttp3.B_2;
import okhttp3.u_2;
import okhttp3.w_2;
import okhttp3.y_2;

/**
 * Перехватчик, который открывает поток для запроса и передаёт запрос дальше по цепочке.
 */
public final class RequestBridgeInterceptor implements u_2 {
    public RequestBridgeInterceptor(w_2 cookieJar) {
        this.cookieJar = cookieJar;
    }

    @Override
    public B_2 a(u_2.a_2 chain) throws IOException {
        InterceptorChain realChain = (InterceptorChain) chain;
        y_2 request = realChain.request();
        StreamAllocation streamAllocation = realChain.streamAllocation();

        boolean doExtensiveHealthChecks = !request.g().equals("GET");

        return realChain.proceed(request, streamAllocation,
                streamAllocation.newStream(cookieJar, chain, doExtensiveHealthChecks),
                streamAllocation.connection());
    }

    public final w_2 cookieJar;
}
