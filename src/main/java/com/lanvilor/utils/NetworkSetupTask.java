/*
 * Singleton task that connects the sources of connectivity events to ConnectivityMonitor. It
 * registers a default-network-active listener, a network callback and an activity-lifecycle
 * tracker. Each of these calls updateConnectedState, so once this task has run, network changes
 * and activity resumes lead to debounced connection checks. The callback and the tracker are new
 * objects on every run.
 */
package com.lanvilor.utils;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;

import app.tasks2.Task;

public final class NetworkSetupTask implements Task {

    public static final NetworkSetupTask INSTANCE = new NetworkSetupTask();

    private NetworkSetupTask() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    @Override
    public void handleError(Throwable e) {
        throw new RuntimeException(e);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public final void run() {
        // Reading the field triggers ConnectivityMonitor's static initialization.
        int monitorInit = ConnectivityMonitor.CLASS_INIT;
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getSystemServiceByName("connectivity");
        connectivityManager.addDefaultNetworkActiveListener(DefaultNetworkListener.INSTANCE);
        // From API 24 (N) the callback follows only the system default network. Older versions use
        // a request built with the builder's default capabilities, so callbacks can also fire for
        // other networks that match it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityMonitor.ConnectivityCallback());
        } else {
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityMonitor.ConnectivityCallback());
        }
        AppContext.getApplication().registerActivityLifecycleCallbacks(new ResumeTracker());
    }
}
