/*
 * Completes MediaProxyService. getInstance_ returns a handle that carries a context for start and
 * stop. onCreate sets a fresh instanceId and builds the proxy, and stopProxy hands the shutdown to
 * a background task.
 */
package com.lanvilor.core;

import com.lanvilor.utils.Log;

import org.androidannotations.api.BackgroundExecutor;

import java.util.UUID;

public final class MediaProxyService_ extends MediaProxyService {

    /**
     * A handle whose start and stop start and stop the service from that context.
     */
    public static MediaProxyService_ getInstance_(android.content.Context context) {
        MediaProxyService_ handle = new MediaProxyService_();
        handle.context = context;
        return handle;
    }

    @Override
    protected void stopProxy(final ProxyServer p) {
        // Stopping runs off the calling thread, so onDestroy does not wait for it. The task holds
        // p, so nulling the static proxy right afterwards does not affect it. Any throwable goes
        // to the default uncaught-exception handler.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MediaProxyService_.super.stopProxy(p);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void onCreate() {
        Log.info("MediaProxyService", "Creating and starting MediaProxyService");
        // A new id is made each time the service is created, before the proxy is built.
        MediaProxyService.instanceId = UUID.randomUUID().toString();
        proxy = ProxyFactory.createProxy(this);
        super.onCreate();
    }
}
