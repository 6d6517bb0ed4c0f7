package com.lanvilor.core;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lanvilor.utils.Log;

public class MediaProxyService extends Service {
    /**
     * Both fields are static. proxy is set in the subclass's onCreate and cleared in onDestroy, so
     * uriForSource works only while the service exists.
     */
    static String instanceId;
    static ProxyServer proxy;

    public static Uri uriForSource(String sourceId) {
        return proxy.getBaseUri().buildUpon().appendEncodedPath("source_id").appendEncodedPath(sourceId).build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void stopProxy(ProxyServer proxyserver) {
        proxyserver.stop();
    }

    @Override
    public void onDestroy() {
        Log.info("MediaProxyService", "Destroying MediaProxyService");
        // The instance is handed to stopProxy before the field is cleared, so a deferred stop
        // still holds it.
        stopProxy(proxy);
        proxy = null;
        super.onDestroy();
    }
}
