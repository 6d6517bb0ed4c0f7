/*
 * Keeps the device's connection type in one shared atomic value and checks it again when network
 * events arrive. Events call updateConnectedState, which passes DelayedConnectionCheckTask to
 * Threads.executeDebounced under one fixed key, and that task leads on to checkConnectedState.
 * checkConnectedState reads the active network and retries through ConnectionCheckTask while it is
 * disconnected and attempts remain. Otherwise it stores a type through setConnectType, which posts
 * a ConnectTypeSource to the main thread only when the stored value changes.
 */
package com.lanvilor.utils;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import app.async.Threads;
import app.tasks2.Task;

import java.util.concurrent.atomic.AtomicReference;

public class ConnectivityMonitor {

    public static final int CLASS_INIT;

    private static final String TAG;

    /**
     * Starts as UNKNOWN, and isConnected counts only LIMITED and FULL as connected, so UNKNOWN
     * reads as disconnected just like NONE.
     */
    private static final AtomicReference<ConnectType> CONNECT_TYPE;

    static {
        CLASS_INIT = 0;
        TAG = ClassUtils.getClassName(ConnectivityMonitor.class);
        CONNECT_TYPE = new AtomicReference<>(ConnectType.UNKNOWN);
    }

    static class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
        ConnectivityCallback() {
        }

        @Override
        public void onAvailable(Network network) {
            ConnectivityMonitor.updateConnectedState(false);
        }

        @Override
        public void onLost(Network network) {
            ConnectivityMonitor.updateConnectedState(false);
        }
    }

    public static void checkConnectedState(int attempt, int maxAttempts) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) AppContext.getSystemServiceByName("connectivity")).getActiveNetworkInfo();
        Log.info(TAG, "Active network: ", activeNetworkInfo);
        // All three must hold: the active network is non-null, isConnected is true and the
        // detailed state is exactly CONNECTED.
        boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        if (!connected && attempt < maxAttempts) {
            int nextAttempt = attempt + 1;
            Log.info(TAG, "checkConnectedState restart: ", Integer.valueOf(nextAttempt));
            // The delay grows with each attempt. With a limit of 3, attempt 1 schedules attempt 2
            // after 20000 ms, and attempt 2 schedules attempt 3 after 30000 ms. If attempt 3 is
            // still disconnected, it stores NONE.
            Threads.executeDelayed(new ConnectionCheckTask(nextAttempt, maxAttempts), nextAttempt * 10000L);
        } else if (connected) {
            setConnectType(ConnectType.from(activeNetworkInfo));
        } else {
            setConnectType(ConnectType.NONE);
        }
    }

    public static boolean isConnected() {
        switch (CONNECT_TYPE.get()) {
            case LIMITED:
            case FULL:
                return true;
            default:
                return false;
        }
    }

    private static void setConnectType(ConnectType connectType) {
        // getAndSet swaps the value and returns the old one in a single step, so a repeated check
        // that finds the same type logs and posts nothing.
        if (CONNECT_TYPE.getAndSet(connectType) != connectType) {
            Log.info(TAG, "Set connected: ", connectType);
            ConnectTypeSource source = new ConnectTypeSource(connectType);
            Threads.runOnMainThreadDelayed(new com.artifex.mupdfdemo.RunnableGroup(source, 4), 0L);
        }
    }

    @SuppressLint({"MissingPermission"})
    public static void updateConnectedState(boolean shortDelay) {
        Task task = DelayedConnectionCheckTask.INSTANCE;
        String key = StringUtils.joinStrings(".", Log.toLogString(TAG), "updateConnectedState");
        long delay = shortDelay ? 100L : 1000L;
        Threads.execute(() -> Threads.executeDebounced(key, task, delay));
    }

    public static boolean hasConnection() {
        return isConnected();
    }
}
