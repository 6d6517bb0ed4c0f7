/*
 * Runs one-time application start-up work as a Task, then hands control to an optional completion
 * task. A static flag lets only the first run in the process perform the setup; later runs go
 * straight to the completion task. Setup starts networking, analytics and the API client, listens
 * for account changes, and starts or only configures sync depending on login state. It also
 * records whether this launch follows a version change, schedules the start and install tracking
 * tasks, enables a file-URI exposure check on Android N and later, and handles a notification
 * click carried by the launching intent.
 */
package com.lanvilor.controllers;

import app.dispatch.AppStartTask;
import app.dispatch.TrackInstallTask;
import app.dispatch.MainDispatcher;

import app.async.LocalReceivers;
import app.async.Threads;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import auth.AuthenticationCompletedListener;
import branding.BrandSettings;

import com.lanvilor.notifications.NotificationScheduler;
import com.lanvilor.prefs.AppPrefs;
import com.lanvilor.prefs.PrefsProvider;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.Config;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.NetworkSetupTask;
import com.lanvilor.utils.ConnectivityMonitor;
import com.lanvilor.utils.UserUtils;

import initializers.StartupInitializer;

import java.util.concurrent.atomic.AtomicBoolean;

import app.tasks2.Consumer;
import app.tasks2.Task;

public class OnStartLoader implements Task {

    private static final String TAG = "OnStartLoader";
    private final Task onLoadComplete;
    private final Intent intent;
    /**
     * Process-wide guard; compareAndSet lets exactly one caller through even if run is called on
     * several threads at once, and nothing here resets it.
     */
    private static final AtomicBoolean initOnStart = new AtomicBoolean(false);

    public OnStartLoader(Intent intent, Task onComplete) {
        this.intent = intent;
        this.onLoadComplete = onComplete;
    }

    @Override
    public void handleError(Throwable e) {
        // Errors are rethrown unchecked rather than handled.
        throw new RuntimeException(e);
    }

    @Override
    public void run() {
        Log.debug(TAG, "Started");

        // Only the first run does the setup, but every run, first or not, still reaches the
        // completion task at the end.
        if (initOnStart.compareAndSet(false, true)) {
            // the value is not used; reading it only loads the class
            int connectionState = ConnectivityMonitor.CLASS_INIT;

            Threads.scheduleWithCallback(NetworkSetupTask.INSTANCE, null, 0);

            ConnectivityMonitor.updateConnectedState(true);

            // Called only to create the singletons early; the results are discarded.
            GoogleAnalyticsUtils.getInstance();
            Api.getInstance();

            // the value is not used; reading it only loads the class
            int accountState = UserUtils.accountState;

            // Account changes are delivered on the main handler; passing true asks AccountManager
            // for an immediate callback with the current accounts.
            AccountAuthenticator.getAccountManager()
                    .addOnAccountsUpdatedListener(UserUtils::onAccountsUpdated,
                            Threads.getMainHandler(), true);

            BrandSettings.setBrandName(
                    Config.getBrandName());

            // Logged-in users get sync initialized; otherwise only sync settings are requested.
            if (UserUtils.isLoggedIn()) {
                SyncService.initialize(false);
            } else {
                SyncService.getSettingsWithFlag(false);
            }

            StartupInitializer.initialize();

            // The listener owns its subscription: a receiver whose owner is gone (or null) gets nothing.
            LocalReceivers.subscribe(AuthenticationCompletedListener.INSTANCE, "AUTHENTICATION_COMPLETED",
                    AuthenticationCompletedListener.INSTANCE);

            // Update flags are written before AppStartTask is scheduled below.
            initHintPrefs();

            // the value is not used; reading it only loads the class
            int installFlags = MainDispatcher.DEFAULT_FLAGS;

            Threads.scheduleWithCallback(AppStartTask.INSTANCE, null, 0);
            Threads.scheduleDelayed(TrackInstallTask.INSTANCE, 5 * 1000L);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                builder.detectFileUriExposure();
                StrictMode.setVmPolicy(builder.build());
            }

            // Only the intent of the first loader is checked for a notification click; intents
            // given to later loaders are never looked at.
            NotificationScheduler.getInstance().handleNotificationClick(intent);

            PackageUtils.runInBackground(NotificationScheduler.getInstance()::scheduleNotifications);

            Log.debug(TAG, "Finished");
        }
        // Run or posted through Threads even when setup was skipped, so every caller with a
        // completion task gets it.
        if (onLoadComplete != null) {
            Threads.runOrPost(onLoadComplete);
        }
    }

    /**
     * An empty stored version or any mismatch with the current version counts as a run after
     * update, so a first install with nothing stored also counts. It reads through a fresh
     * AppPrefs but writes through the shared one from PrefsProvider.
     */
    private void initHintPrefs() {
        final Context context = PackageUtils.getAppContext();

        final AppPrefs appPrefs = PrefsProvider.getAppPrefs();

        final String currentAppVersion = PackageUtils.getVersionNumber();
        boolean isRunAfterUpdate = false;
        AppPrefs appPrefsLatest = new AppPrefs(context);
        String lastAppVersion = appPrefsLatest.lastAppVersion().get();
        isRunAfterUpdate = !TextUtils.isEmpty(lastAppVersion)
                && lastAppVersion.equals(currentAppVersion) ? false : true;
        if (isRunAfterUpdate) {
            appPrefs.lastAppVersion().put(currentAppVersion);
            appPrefs.isRunAfterUpdate().put(Boolean.TRUE);
            // After a version change, the settings-update flag is reset to false.
            appPrefs.isSetingsUpdate().put(Boolean.FALSE);
        } else {
            appPrefs.isRunAfterUpdate().put(Boolean.FALSE);
        }
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    /**
     * These fluent hooks ignore their argument and return this, so only the task given to the
     * constructor is run on completion.
     */
    public Task onComplete(Task task) {
        return this;
    }

    @Override
    public void onComplete() {
    }

    public Task onError(Consumer errorHandler) {
        return this;
    }

    public Task onFinished(Task task) {
        return this;
    }

    @Override
    public void onFinished() {
    }

}
