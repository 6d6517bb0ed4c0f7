/*
 * Android bound service that owns the download controller and the download provider for as long as
 * it lives. It exposes itself through both a static instance and its binder. On creation it
 * listens for local network-change broadcasts, and on each one it sets the state of all downloads
 * from the current connectivity and the allowed connection type. When destroyed, or when the app's
 * task is removed, it pauses every download; destruction also clears the controller and the static
 * instance.
 */
package com.lanvilor.sdk.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.client.LoadConnectionType;
import com.lanvilor.sdk.download.core.DownloadController;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.download.database.DownloadProvider;

import apiclient.ApiProvider;

import control.DownloadCoordinator;

import app.download2.TaskError;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * @brief Сервис закачек.
 *
 * Управляет закачками.
 */
public class DownloadService extends Service {
    /**
     * Binder handed to in-process clients; the manager casts to it to reach the service object
     * directly.
     */
    public class DownloadBinder extends Binder {
        DownloadService getService() {
            return DownloadService.this;
        }
    }

    private static final String TAG = DownloadService.class.getName();

    private final InternetMonitorReceiver internetMonitor = new InternetMonitorReceiver();

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not alive.
     */
    private static DownloadService instance = null;
    private final IBinder binder = new DownloadBinder();

    private DownloadProvider provider;
    private DownloadCoordinator downloader;

    public static DownloadService getInstance() {
        return instance;
    }

    public DownloadCoordinator getDownloader() {
        return downloader;
    }

    public DownloadProvider getProvider() {
        return provider;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "Create DownloadService");
        instance = this;

        provider = new DownloadProvider();
        // The field is typed as the coordinator, but other methods cast it to DownloadController,
        // which holds because it is created as one here.
        downloader = new DownloadController();

        final IntentFilter internetFilter = new IntentFilter("connection_4shared_state_changed");
        // Because it is registered through LocalBroadcastManager, only in-process broadcasts with
        // this action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(internetMonitor, internetFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no network broadcast reaches onNetworkStateChanged after the
        // controller is cleared below.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(internetMonitor);

        ((DownloadController) downloader).setStateForAll(DownloadState.PAUSED, null);
        downloader = null;

        instance = null;

        Log.d(TAG, "Destroyed DownloadService");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        ((DownloadController) downloader).setStateForAll(DownloadState.PAUSED, null);
    }

    /**
     * Проверяет статус подключения к интернету и обновляет состояние закачек.
     */
    public void onNetworkStateChanged() {
        // With no network at all, downloads wait with no error. With a connection type the
        // settings disallow, they wait with the Wi-Fi error. Both cases return early.
        if (!ConnectionHelper.isNetworkAvailable(false)) {
            ((DownloadController) downloader).setStateForAll(DownloadState.WAIT_FOR_CONNECT, null);
            return;
        }

        final LoadConnectionType allowConnect = ApiProvider.getInstance(this).getOptions().getConnectionType();
        final boolean isConnectAllowed = ConnectionHelper.isConnectionAllowed(allowConnect);
        if (!isConnectAllowed) {
            ((DownloadController) downloader).setStateForAll(DownloadState.WAIT_FOR_CONNECT, TaskError.waitForWifi());
            return;
        }

        // When the connection type is allowed but Wi-Fi is not connected, downloads are still
        // marked waiting with the Wi-Fi error before resumeOnConnect is called.
        if (!ConnectionHelper.isWifiConnected()) {
            ((DownloadController) downloader).setStateForAll(DownloadState.WAIT_FOR_CONNECT, TaskError.waitForWifi());
        }

        ((DownloadController) downloader).resumeOnConnect();
    }

    /**
     * Монитор состояния сети.
     */
    public class InternetMonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkStateChanged();
        }
    }
}
