/*
 * Routes permission requests to the Android runtime dialog, the all-files-access settings screen,
 * or a login flow, and reports each outcome through a PermissionCallback. requestPermissions
 * builds a PermissionRequest, or a StoragePermissionRequest for the storage set, adds it to the
 * shared pendingRequests set and starts it on the current activity. onRequestPermissionsResult and
 * onActivityResult take results back, and the pending requests with the same request code answer
 * their callbacks and remove themselves. With no current activity, or with an equal request
 * already pending, the callback is answered at once from the current grant state. The name
 * "forshared.permission.AUTH" is handled through login instead, with a static receiver that waits
 * for the app root to load.
 */
package permission;

import app.dispatch.ActionTask;

import app.async.LazyValue;
import app.async.Threads;
import app.dispatch.StartupTask;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.activities.authenticator.SwitchableTask;
import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.StorageUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

public class PermissionDispatcher {

    /**
     * requestPermissions compares this array with Arrays.equals to choose
     * StoragePermissionRequest, so a different array with the same content also takes the storage
     * flow.
     */
    private static final String[] storagePermissions = new String[]{StorageUtils.STORAGE_PERMISSION};
    /**
     * checkPermission sends this permission to checkStoragePermission, which on API 30+ also
     * counts all-files access as granted.
     */
    private static final String[] readStoragePermissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] contactsPermissions = new String[]{android.Manifest.permission.READ_CONTACTS};
    public static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Shared with every PermissionRequest, each of which removes itself once answered.
     * Copy-on-write lets the result handlers remove entries while they loop over the set. Equality
     * is by request code and permission array, so a duplicate is detected before a second dialog
     * starts.
     */
    private static final CopyOnWriteArraySet<PermissionRequest> pendingRequests = new CopyOnWriteArraySet<>();

    private static final LazyValue<PermissionDispatcher> instance =
        new LazyValue<>(PermissionDispatcher::new);

    /**
     * Set while a login is awaited and cleared by unregisterAuthReceiver.
     */
    private static AuthBroadcastReceiver authReceiver = null;

    public interface PermissionCallback {
        void onGranted();
        void onDenied(@NonNull List<String> permissions);
    }

    /**
     * Only "forshared.permission.AUTH" is recognised, and any other name is denied at once. A
     * logged-in user is granted immediately. Otherwise, with an activity showing, a receiver waits
     * for broadcasts and login is prompted on the UI thread. With no activity the request is
     * denied.
     */
    public static void requestAuthPermission(String permission, final PermissionCallback callback) {

        boolean isAuthDenied = false;
        switch (permission) {

            case "forshared.permission.AUTH": {

                if (UserUtils.isLoggedIn()) {

                    callback.onGranted();

                } else if (BaseActivity.getCurrentActivity() != null) {

                    // Wait until the app root is loaded after login.
                    if (authReceiver == null) {
                        // A receiver left from an earlier call is kept, so a second caller in that
                        // window only triggers the login prompt.
                        authReceiver = new AuthBroadcastReceiver(permission, callback);
                        IntentFilter intentFilter = new IntentFilter("BROADCAST_APP_ROOT_LOADED");
                        // Registered both with the local broadcast manager and as an account
                        // receiver, so events from either source reach onReceive.
                        // unregisterAuthReceiver undoes both registrations.
                        PackageUtils.getLocalBroadcastManager().registerReceiver(authReceiver, intentFilter);
                        UserUtils.registerAccountReceiver(authReceiver);
                    }

                    PackageUtils.runInUIThread(UserUtils::promptLogin);

                } else {

                    isAuthDenied = true;
                }

                break;
            }

            default: {
                isAuthDenied = true;
            }
        }

        if (isAuthDenied) {
            callback.onDenied(ArrayUtils.asList(permission));
        }

    }

    public static void requestAuth(PermissionCallback callback) {
        // requireNonNull makes a null callback fail here with NullPointerException, before any
        // task is queued.
        Threads.runOrPost(new SwitchableTask(Objects.requireNonNull(callback), 1));
    }

    public static void requestAuthInBackground(PermissionCallback callback) {
        Threads.postOrRun(new ActionTask("forshared.permission.AUTH", callback));
    }

    public static void requestContacts(PermissionCallback callback) {
        startRequest(contactsPermissions, 34, callback);
    }

    /**
     * On legacy storage the read permission decides. Otherwise all-files access must already be
     * held. Either way, an existing grant goes straight to onGranted without a request.
     */
    public static void requestStorageAccess(PermissionCallback callback) {
        if (StorageUtils.isLegacyStorage() ?
                StorageUtils.hasReadStoragePermission() : Environment.isExternalStorageManager()) {
            Threads.ifNotNull(callback, PermissionCallback::onGranted);
        } else {
            // onActivityResult later matches the settings-screen result by this request code.
            startRequest(storagePermissions, 37, callback);
        }
    }

    public static void requestReadStorage(PermissionCallback callback) {
        if (StorageUtils.hasReadStoragePermission()) {
            Threads.ifNotNull(callback, PermissionCallback::onGranted);
        } else {
            startRequest(readStoragePermissions, 33, callback);
        }
    }

    public static void startRequest(String[] permissions, int requestCode,
                                    PermissionCallback callback) {
        // Defers the work to requestPermissions inside a StartupTask handed to Threads.postOrRun.
        Threads.postOrRun(new StartupTask((Runnable) () -> requestPermissions(permissions, requestCode, callback), 3));
    }

    public static boolean hasReadStoragePermission() {
        return hasPermissions(readStoragePermissions);
    }

    /**
     * Returns true for an empty array. It stops at the first permission not reported as granted,
     * including the -1 that checkPermission returns on error.
     */
    public static boolean hasPermissions(@NonNull String[] permissions) {
        for (String permission : permissions) {
            if (PermissionDispatcher.checkPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(@NonNull String[] permissions, final int requestCode,
                                          @Nullable final PermissionCallback callback) {
        PermissionRequest permissionRequest;

        // Below API 23, or with no current activity, nothing is asked and the answer comes from
        // the grant check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final AppCompatActivity currentActivity = BaseActivity.getCurrentActivity();
                if (currentActivity != null) {
                    if(Arrays.equals(storagePermissions, permissions)) {
                        permissionRequest = new StoragePermissionRequest(pendingRequests, permissions,
                                requestCode, callback);
                    } else {
                        permissionRequest = new PermissionRequest(pendingRequests, permissions,
                                requestCode, callback);
                    }

                    // If an equal request is already pending, no second dialog is shown. The new
                    // caller is then answered from the current state and may get onDenied while
                    // the first dialog is still open.
                    if (!pendingRequests.contains(permissionRequest)) {
                        pendingRequests.add(permissionRequest);
                        // The request is added before it starts so that a result can find it. If
                        // nothing is missing and a callback is set, requestPermissions removes it
                        // again and grants at once.
                        permissionRequest.requestPermissions(currentActivity);
                        return;
                    }
                }
        }

        // For example, with no activity and READ_CONTACTS not held, the callback gets onDenied
        // with that one permission.
        boolean hasPermissions = hasPermissions(permissions);
        if (callback != null) {
            if (hasPermissions) {
                callback.onGranted();
            } else {
                callback.onDenied(ArrayUtils.asList(permissions));
            }
        }
    }

    public static void onRequestPermissionsResult(final int requestCode,
                                                  @NonNull final String[] permissions,
                                                  @NonNull final int[] grantResults) {
        // Each pending request with this code receives the result and removes itself in
        // handleResult.
        for (PermissionRequest pendingRequest : pendingRequests) {
            if (requestCode == pendingRequest.getRequestCode()) {
                pendingRequest.handleResult(requestCode, permissions, grantResults);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from the all-files-access screen. The grant is read from
        // Environment.isExternalStorageManager rather than from resultCode, and a denial carries
        // an empty list.
        for (PermissionRequest pendingRequest : pendingRequests) {
            if (requestCode == pendingRequest.getRequestCode()
                    && pendingRequest instanceof StoragePermissionRequest) {
                StoragePermissionRequest storagePermissionRequest =
                        (StoragePermissionRequest) pendingRequest;
                if (storagePermissionRequest.requestCode == requestCode &&
                        storagePermissionRequest.callback != null) {
                    if (Environment.isExternalStorageManager()) {
                        storagePermissionRequest.callback.onGranted();
                    } else {
                        storagePermissionRequest.callback.onDenied(Collections.emptyList());
                    }
                }

                // Removed even when the callback is null, so a later request with the same code
                // and permissions can start again.
                storagePermissionRequest.pendingRequests.remove(storagePermissionRequest);
            }
        }
    }

    /**
     * Returns PERMISSION_GRANTED on API 30+ when the app is the external storage manager, and
     * otherwise the READ_EXTERNAL_STORAGE self-check. A RuntimeException is logged and yields -1,
     * which hasPermissions treats as not granted.
     */
    public static int checkStoragePermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && Environment.isExternalStorageManager()){
                return PackageManager.PERMISSION_GRANTED;
            }
            Context context = PackageUtils.getAppContext();
            return ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        } catch (RuntimeException e) {
            Log.error("PermissionDispatcher", e);
        }

        return -1;
    }

    /**
     * Read-storage goes through checkStoragePermission. Other names are checked against the
     * application context, and a RuntimeException yields -1.
     */
    public static int checkPermission(String permission) {
        try {
            if (ArrayUtils.arrayContains(readStoragePermissions, permission)) {
                return checkStoragePermission();
            }
            Context context = AppContext.getApplication();
            return ContextCompat.checkSelfPermission(context, permission);
        } catch (RuntimeException e) {
            Log.error("PermissionDispatcher", e);
        }

        return -1;
    }

    /**
     * Does nothing on a grant and shows the permission_denied toast on a denial.
     */
    public static class ToastDeniedCallback implements PermissionDispatcher.PermissionCallback {
        @Override
        public void onGranted() {
        }

        @Override
        public void onDenied(@NonNull List<String> permissions) {
            ViewUtils.showToast(R.string.permission_denied);
        }
    }

    public static PermissionDispatcher getInstance() {
        return instance.getValue();
    }

    /**
     * Undoes both registrations from requestAuthPermission and clears the field, so a later auth
     * request can register again.
     */
    static void unregisterAuthReceiver() {
        if (authReceiver != null) {
            PackageUtils.getLocalBroadcastManager().unregisterReceiver(authReceiver);
            UserUtils.unregisterAccountReceiver(authReceiver);
            authReceiver = null;
        }
    }

    private static class AuthBroadcastReceiver extends BroadcastReceiver {

        private final String action;
        private final PermissionCallback callback;

        AuthBroadcastReceiver(String action, PermissionCallback callback) {
            this.action = action;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast received while logged out denies the request and drops the receiver.
            // While logged in, only the app-root-loaded action grants; other actions are ignored
            // and the receiver keeps waiting.
            if (UserUtils.isLoggedIn()) {
                if (TextUtils.equals(intent.getAction(), "BROADCAST_APP_ROOT_LOADED")) {
                    unregisterAuthReceiver();
                    callback.onGranted();
                }
            } else {
                unregisterAuthReceiver();
                callback.onDenied(ArrayUtils.asList(action));
            }
        }
    }
}
