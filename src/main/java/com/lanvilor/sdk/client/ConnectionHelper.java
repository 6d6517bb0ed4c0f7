/*
 * Exposes connectivity checks as static calls over a monitor service that init binds once and the
 * binding callbacks store in, or clear from, a static field. Most queries forward to that service
 * when it is bound, and otherwise return a fixed answer or fall back to the platform
 * ConnectivityManager. Calls that wait for the service poll until it is bound, so they must run
 * after init and off the main thread. A global block flag, set from outside, makes the connect
 * checks answer false before anything else is asked.
 */
package com.lanvilor.sdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;

import app.net2.ValueFlag;

import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectionHelper {
    private static final ReentrantLock lock = new ReentrantLock();
    private static Context appContext;
    /**
     * Set only by the binding callback and cleared on disconnect; volatile so the polling loop in
     * waitForService sees an assignment made on another thread.
     */
    private static volatile ConnectionMonitorService monitorService;
    private static NetworkListener listener;
    private static ConnectivityManager connectivityManager;
    private static ServiceConnectionHandler serviceConnection;
    /**
     * When true, canConnectTo and isNetworkAvailable return false without asking the service or
     * the platform.
     */
    private static boolean connectionBlocked;

    public static void registerState(ValueFlag state) {
        if(monitorService != null) {
            monitorService.addApiHost(state);
        }

    }

    /**
     * Only WIFI_ONLY restricts anything; every other policy is allowed whatever the network state.
     */
    public static boolean isConnectionAllowed(LoadConnectionType policy) {
        switch(policy) {
            case WIFI_ONLY:
                return isWifiConnected();
            default:
                return true;
        }
    }

    public static void checkConnection() {
        if(monitorService != null) {
            monitorService.clearApiHosts();
        }

    }

    public static String getActiveNetworkName() {
        // Null until the service is bound.
        return monitorService != null?monitorService.getCurrentHost():null;
    }

    public static InetAddress resolveHost(String hostname) {
        // Null when unbound or when the service does not report its state as known, so callers
        // must handle null.
        return monitorService != null && monitorService.isStateKnown(true)?monitorService.getHostAddress(hostname):null;
    }

    public static void init(Context context, NetworkListener callback) {
        appContext = context.getApplicationContext();
        connectivityManager = appContext != null?(ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE):null;
        listener = callback;
        // Binding is skipped while a service is held, so repeated init calls only replace the
        // context, manager and listener; the handler object is reused across binds.
        if(monitorService == null) {
            Intent monitorIntent = new Intent(appContext, ConnectionMonitorService.class);
            if(serviceConnection == null) {
                serviceConnection = new ServiceConnectionHandler();
            }

            // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed; the service
            // field is filled later in onServiceConnected, not here.
            appContext.bindService(monitorIntent, serviceConnection, 1);
        }

    }

    public static void markHostFailed(String hostname) {
        if(monitorService != null) {
            monitorService.removeApiHost(hostname);
        }

    }

    public static boolean isHostAvailable(String hostname) {
        return monitorService != null && monitorService.hasApiHost(hostname);
    }

    public static boolean isHostResolvable(String hostname) {
        return monitorService != null && monitorService.isApiHostAvailable(hostname);
    }

    public static boolean isConnectionBlocked() {
        return connectionBlocked;
    }

    /**
     * With waitForState true this blocks until the service is bound, so the platform fallback is
     * reached only if the service disconnects in between.
     */
    public static boolean canConnectTo(String hostname, boolean waitForState) {
        if(connectionBlocked) {
            return false;
        } else {
            if(waitForState) {
                waitForService();
            }

            if(monitorService != null) {
                return monitorService.isHostReady(hostname, waitForState);
            } else {
                return isNetworkAvailable(waitForState);
            }
        }
    }

    public static boolean isNetworkAvailable(boolean waitForState) {
        if(connectionBlocked) {
            return false;
        } else {
            if(waitForState) {
                waitForService();
            }

            if(monitorService != null) {
                return monitorService.isStateKnown(waitForState);
            } else {
                NetworkInfo networkInfo = connectivityManager != null?connectivityManager.getActiveNetworkInfo():null;
                return networkInfo != null && networkInfo.isConnected();
            }
        }
    }

    public static boolean isWifiConnected() {
        // -3 matches neither accepted type, so with no service and no active network the answer is
        // false.
        int connectionType = -3;
        if(monitorService != null) {
            connectionType = monitorService.getConnectionType();
        } else {
            NetworkInfo networkInfo = connectivityManager != null?connectivityManager.getActiveNetworkInfo():null;
            if(networkInfo != null) {
                connectionType = networkInfo.getType();
            }
        }

        // 1 and 9 are ConnectivityManager.TYPE_WIFI and TYPE_ETHERNET, so a wired link also
        // counts.
        return connectionType == 1 || connectionType == 9;
    }

    public static void resetMonitor() {
        waitForService();
        if(monitorService != null) {
            monitorService.resetConnection();
        }

    }

    public static void setConnectionBlocked(boolean blocked) {
        connectionBlocked = blocked;
    }

    public static void setListener(ConnectionMonitorService.ConnectionListener listener) {
        if(monitorService != null) {
            monitorService.setListener(listener);
        }

    }

    public static void clearConnectionState() {
        waitForService();
        if(monitorService != null) {
            monitorService.scheduleUpdate((String)null);
        }

    }

    public static boolean hasActiveConnection() {
        return monitorService != null && monitorService.isApiAvailable();
    }

    public static void forceCheck() {
        waitForService();
        if(monitorService != null) {
            monitorService.awaitStateKnown();
        }

    }

    /**
     * Polls every 100 ms with no time limit; binding callbacks arrive on the main thread, so
     * waiting there before the bind completes never returns.
     */
    private static void waitForService() {
        while(monitorService == null) {
            SystemClock.sleep(100L);
        }

    }

    public interface NetworkListener {
    }

    private static class ServiceConnectionHandler implements ServiceConnection {
        ServiceConnectionHandler() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if(service != null && service instanceof ConnectionMonitorService.LocalBinder) {
                ConnectionHelper.monitorService = ((ConnectionMonitorService.LocalBinder)service).getService();
                if(ConnectionHelper.listener != null) {
                    // The listener given to init must be a RequestExecutor.NetworkCallback or this
                    // cast throws; that executor's ApiConnectionListener becomes the service's
                    // listener.
                    ConnectionHelper.setListener(((RequestExecutor.NetworkCallback)ConnectionHelper.listener).getExecutor().connectionListener);
                    // The field is already set, so the wait inside returns at once and an update
                    // with a null argument is scheduled.
                    ConnectionHelper.clearConnectionState();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if(ConnectionHelper.monitorService != null) {
                // Detaching the listener stops the old service calling back into the executor;
                // with the field null, queries use ConnectivityManager or their defaults.
                ConnectionHelper.monitorService.setListener(null);
                ConnectionHelper.monitorService = null;
            }

        }
    }
}
