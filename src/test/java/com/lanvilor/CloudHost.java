package com.lanvilor;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.facebook.internal.FacebookInitProvider;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.sdk.client.ConnectionMonitorService;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.syncadapter.SyncService_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import access.ApiFactory;
import apiserver.CloudApiServer;
import apiserver.LocalCloud;

/**
 * Test helper doing the device's part for the app's cloud jobs, which Robolectric leaves out:
 * starts the cloud API stand-in (LocalCloud), binds the services the app binds
 * (ConnectionMonitorService), and runs the sync adapter of SyncService_ for each sync the app
 * requests. Tests use {@code @Config(shadows = CloudHost.SyncRequests.class)} and call
 * {@link #install()} before the app starts.
 */
public final class CloudHost {

    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService syncManager = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "sync-manager");
        thread.setDaemon(true);
        return thread;
    });

    private CloudHost() {
    }

    /** Starts the server (once per JVM) and binds the app's connection monitor; returns the server. */
    public static CloudApiServer install() throws Exception {
        CloudApiServer server = LocalCloud.start();
        bindOnRequest(ConnectionMonitorService.class, new Intent());
        // Robolectric keeps static state from test to test, where the device would start a new
        // process: forget the process-wide application (AppContext), Api, account manager and
        // sign-in providers, and let the
        // app build its client (which binds the connection monitor) while the main looper can
        // deliver the binding.
        forget(AppContext.class, "application");
        forget(ApiFactory.class, "api");
        forget(AccountAuthenticator.class, "accountManager");
        AuthenticatorController.getInstance().reset();
        Api.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        // The device creates the manifest's providers when the app starts; Robolectric only on first use.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.lanvilor.reader.FacebookInitProvider");
        return server;
    }

    private static void forget(Class<?> type, String staticField) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Makes bindService of the app hand out the binder of a created instance of the service. */
    private static void bindOnRequest(Class<? extends Service> type, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(intent));
    }

    /**
     * Runs one sync as the sync manager does: one at a time, in the order requested, each by
     * binding SyncService_ (on the main thread) and starting its adapter; a sync refused as
     * already in progress is started again.
     */
    static void runSync(Account account, String authority, Bundle extras) {
        Bundle copy = new Bundle(extras);
        running.incrementAndGet();
        syncManager.execute(() -> {
            try {
                for (int attempt = 0; attempt < 100 && startAndWait(account, authority, copy); attempt++) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                running.decrementAndGet();
            }
        });
    }

    /** Returns true when the adapter was busy with another sync. */
    private static boolean startAndWait(Account account, String authority, Bundle extras) throws InterruptedException {
        CountDownLatch finished = new CountDownLatch(1);
        AtomicBoolean busy = new AtomicBoolean();
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent("android.content.SyncAdapter")
                    .setClass(RuntimeEnvironment.getApplication(), SyncService_.class);
            IBinder binder = Robolectric.buildService(SyncService_.class, intent).create().get().onBind(intent);
            // The adapter takes start requests from the system's sync manager only.
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            try {
                ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        busy.set(result.syncAlreadyInProgress);
                        finished.countDown();
                    }
                }, authority, account, extras);
            } catch (Exception e) {
                finished.countDown();
                throw new IllegalStateException(e);
            } finally {
                ShadowBinder.setCallingUid(Process.myUid());
            }
        });
        finished.await(60, TimeUnit.SECONDS);
        return busy.get();
    }

    /** Signs the app's account out, as the tests end: the app's statics (its account) outlive Robolectric's reset. */
    public static void logOut() throws InterruptedException {
        if (UserUtils.isLoggedIn()) {
            UserUtils.removeAccountAndNotify();
            awaitSyncs(1_000);
        }
    }

    /** Lets the main looper run until every requested sync has finished, or the time is up. */
    public static void awaitSyncs(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (running.get() > 0 && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ContentResolver.requestSync as the device handles it: the sync runs (Robolectric only records it). */
    @Implements(ContentResolver.class)
    public static class SyncRequests extends ShadowContentResolver {
        @Implementation
        protected static void requestSync(Account account, String authority, Bundle extras) {
            ShadowContentResolver.requestSync(account, authority, extras);
            runSync(account, authority, extras);
        }
    }
}
