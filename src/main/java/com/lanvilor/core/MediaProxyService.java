package com.lanvilor.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lanvilor.cache.FileCache;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.utils.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MediaProxyService extends Service {
    /**
     * Both fields are static. proxy is set in the subclass's onCreate and cleared in onDestroy, so
     * uriForSource works only while the service exists.
     */
    static String instanceId;
    static ProxyServer proxy;
    /**
     * The ids handed out by buildProxyUrl: the only local paths that the proxy serves.
     */
    static final Set<String> offered = ConcurrentHashMap.newKeySet();

    public static Uri uriForSource(String sourceId) {
        return proxy.getBaseUri().buildUpon().appendEncodedPath("source_id").appendEncodedPath(sourceId).build();
    }

    /**
     * The context that start and stop use (see MediaProxyService_.getInstance_).
     */
    Context context;

    /**
     * Starts the service, which runs the proxy.
     */
    public void start() {
        context.startService(new Intent(context, MediaProxyService_.class));
    }

    public void stop() {
        context.stopService(new Intent(context, MediaProxyService_.class));
    }

    /**
     * The proxy address that serves the item (see ProxyServer).
     */
    public static String buildProxyUrl(String sourceId, boolean isOffline) {
        offered.add(sourceId);
        return uriForSource(Uri.encode(sourceId)).toString();
    }

    /**
     * The proxy address of the item's cached thumbnail of that size.
     */
    public static String buildThumbnailUrl(String sourceId, boolean isOffline, FilesRequestBuilder.ThumbnailSize size, boolean blur) {
        java.io.File thumb = ThumbnailHelper.findThumbnail(sourceId, isOffline, size);
        return thumb != null ? buildProxyUrl(thumb.getAbsolutePath(), isOffline) : null;
    }

    /**
     * The local player reaches the proxy on the loopback address; Cast and DLNA devices reach it
     * on this device's network address.
     */
    public static Uri toProxyUri(String url, PlayerType type) {
        Uri uri = Uri.parse(url);
        if (type == PlayerType.PLAYER || type == PlayerType.DEFAULT) {
            return uri;
        }
        String host = networkAddress();
        return host == null ? uri : uri.buildUpon().encodedAuthority(host + ":" + uri.getPort()).build();
    }

    private static String networkAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress() && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.warn("MediaProxyService", e);
        }
        return null;
    }

    /**
     * Gets the item ready to be served by the proxy ahead of playing it: the proxy serves a local
     * path or a cached preview, so this only checks that one is there.
     */
    public static void startProxy(String sourceId, boolean isOffline) {
        String key = FileCache.getCacheKey(sourceId, FileCache.CacheFileType.PREVIEW);
        if (FileCache.getInstance().getFile(key, FileCache.getCacheType(isOffline)) == null) {
            Log.info("MediaProxyService", "Not cached yet: " + sourceId);
        }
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
