/*
 * Application subclass that routes SharedPreferences through a registry of wrappers once the base
 * context is attached. On start it also sets up logging, crash reporting and app-wide local
 * broadcast receivers. Until attachBaseContext flips a static flag, getSharedPreferences and
 * deleteSharedPreferences go straight to the platform. Afterwards, each name is served from
 * PrefsWrapperRegistry, with the wrapper created on first use and dropped on delete. onCreate
 * configures debug logging and the default uncaught-exception handler, then touches the download
 * controller, registers the upload, connection and archive receivers, and finally initialises
 * ArchiveProcessor.
 */
package com.lanvilor;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import app.api.DownloadController;
import app.async.Threads;
import com.lanvilor.prefs.PrefsWrapperRegistry;
import com.lanvilor.prefs.SharedPreferencesWrapper;
import com.lanvilor.platform.ArchiveProcessor;
import com.lanvilor.receivers.ForsharedConnectionStateReceiver;
import com.lanvilor.receivers.GlobalArchiveReceiver;
import com.lanvilor.sdk.upload.UploadStatusReceiver;
import com.lanvilor.sdk.wrapper.upload.UploadStatusUpdateReceiver_;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.upload.GlobalUploadStatusUpdateReceiver_;
import com.lanvilor.utils.CrashReporter;
import com.lanvilor.utils.Log;

public class CloudApp extends MultiDexApplication {

    /**
     * Volatile and static, so a read on any thread sees the switch made in attachBaseContext.
     * While it is false, no wrapper is handed out.
     */
    private static volatile boolean baseContextAttached;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Set only after super.attachBaseContext returns, so preference lookups made while the
        // base context is attached bypass the registry.
        baseContextAttached = true;
    }

    @Override
    public boolean deleteSharedPreferences(final String name) {
        if (baseContextAttached) {
            // Dropping the cached wrapper first means the next getSharedPreferences for this name
            // builds a new one instead of returning the wrapper of the deleted file.
            PrefsWrapperRegistry.removeWrapper(name);
        }
        return super.deleteSharedPreferences(name);
    }

    @Override
    public SharedPreferences getSharedPreferences(final String name, final int mode) {
        if (baseContextAttached) {
            SharedPreferencesWrapper sharedPreferences = PrefsWrapperRegistry.getWrapper(name);

            // The first request for a name creates and registers the wrapper. Later calls with
            // that name get the same object, and their mode argument is not used.
            if (sharedPreferences == null) {
                sharedPreferences = PrefsWrapperRegistry.createWrapper(name,
                        super.getSharedPreferences(name, mode));
            }

            return sharedPreferences;
        } else {
            return super.getSharedPreferences(name, mode);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (PackageUtils.isDebug()) {
            Log.setMinLevel(Log.Level.VERBOSE);
            Log.setHandlerEnabled(true);
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Handles uncaught exceptions on every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(CrashReporter.getInstance());
        CrashReporter.getInstance().setReportClass(SplashActivity.class);

        // Called only for its effect; the returned executor is not kept.
        Threads.getBackgroundExecutor();

        // Keeps the download states in step from the start: the controller's receiver and its
        // watch of the sandbox folder.
        DownloadController.getInstance();
        // UploadService sends "upload.status" in the app only: its receivers listen there.
        LocalBroadcastManager.getInstance(this).registerReceiver(new GlobalUploadStatusUpdateReceiver_(), UploadStatusReceiver.createFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(new UploadStatusUpdateReceiver_(), UploadStatusReceiver.createFilter());
        // ConnectionMonitorService sends the cloud connection state in the app only.
        LocalBroadcastManager.getInstance(this).registerReceiver(new ForsharedConnectionStateReceiver(),
                new IntentFilter("connection_4shared_state_changed"));
        // ArchiveProcessor sends the extraction states in the app only.
        LocalBroadcastManager.getInstance(this).registerReceiver(new GlobalArchiveReceiver(), ArchiveProcessor.getIntentFilter());
        // 7-Zip's native part, for the archives.
        ArchiveProcessor.init();
    }

}
