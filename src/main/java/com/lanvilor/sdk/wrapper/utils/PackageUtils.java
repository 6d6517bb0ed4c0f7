/*
 * Static helpers for an Android app. They give access to the application context, resources,
 * preferences and package metadata, and derive device identifiers from build properties, secure
 * settings and /proc/cpuinfo. Thread helpers route runnables to the main thread or the shared
 * background executor depending on the calling thread. runOnReceived and runOnChanged register
 * local broadcast receivers and content observers that can unregister after one delivery, or when
 * a caller-supplied key object is garbage collected. That second path runs through weak maps and
 * finalizers in the Cleanup classes, and createNewReceiverHolder hands out int handles to such
 * keys.
 */
package com.lanvilor.sdk.wrapper.utils;

import async.ThrottledTask;
import app.async.Threads;

import app.net2.Md5Utils;

import com.lanvilor.prefs.AppPrefs;
import com.lanvilor.prefs.DownloadPrefs;
import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.prefs.PrefsProvider;
import com.lanvilor.prefs.PropertiesPrefs;
import com.lanvilor.sdk.wrapper.R;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.Log;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
public class PackageUtils {

    /**
     * Versions whose full string "versionName.versionCode" starts with this prefix count as test
     * builds in isTestVersion.
     */
    private static final String TEST_VERSION_PREFIX = "100.0.0.";
    public static final String _4SHARED = "com.lanvilor";
    public static final String _4SHARED_FILES = _4SHARED + ".files";
    public static final String _4SHARED_READER = "com.lanvilor.reader";
    public static final String _4SYNC = "com.forsync";
    private static final String TAG = "PackageUtils";

    /**
     * Set once when the class is initialised, so uptime is measured from the first use of
     * PackageUtils rather than from process start.
     */
    private static Long launchTime = System.currentTimeMillis();
    /**
     * Lazily filled from a boolean resource by isFreeVersion; null means not yet read.
     */
    private static Boolean freeVersion = null;
    /**
     * Cached MD5 of the CPU id; stays null while no CPU id can be read, so getClientID retries on
     * every call.
     */
    private static String sClientID = null;
    /**
     * Process-lifetime caches of resolved strings, by resource id and by resource name; entries
     * are never removed.
     */
    private static final Hashtable<Integer, String> sResourceStrings = new Hashtable<>(128);
    private static final Hashtable<String, String> sResourceStringsByName = new Hashtable<>(128);
    /**
     * Maps int handles from createNewReceiverHolder to fresh Objects used as weak keys in
     * HOLDERS_MAP; holding them here keeps those keys reachable until removeReceiverHolder(int)
     * drops them.
     */
    private static final androidx.collection.SparseArrayCompat<Object> HOLDERS = new androidx.collection.SparseArrayCompat<>();
    /**
     * Handles start at 0 and increase atomically, so concurrent callers always get distinct keys.
     */
    private static final AtomicInteger HOLDER_KEY = new AtomicInteger(0);
    /**
     * Weak keys let a receiver's lifetime follow its owner: once the key is collected, its list of
     * ReceiverCleanup becomes unreachable and their finalizers unregister the receivers.
     */
    private static final WeakHashMap<Object, List<ReceiverCleanup>> HOLDERS_MAP = new WeakHashMap<>();

    /**
     * Holds a content observer only so its finalizer can unregister it; the observer stays
     * registered for as long as this object is reachable.
     */
    private static class ObserverCleanup {
        private final ContentObserver observer;

        ObserverCleanup(final ContentObserver observer) {
            this.observer = observer;
        }

        /**
         * Runs on the finalizer thread at some point after garbage collection, not immediately
         * when the owning key goes away.
         */
        protected void finalize() throws Throwable {
            PackageUtils.getContentResolver().unregisterContentObserver(observer);
            super.finalize();
        }
    }

    /**
     * Finalizer-driven counterpart of ObserverCleanup for local broadcast receivers; it is stored
     * in HOLDERS_MAP under the owner key.
     */
    private static class ReceiverCleanup {
        private final BroadcastReceiver receiver;

        ReceiverCleanup(final BroadcastReceiver receiver) {
            this.receiver = receiver;
        }

        protected void finalize() throws Throwable {
            PackageUtils.getLocalBroadcastManager().unregisterReceiver(receiver);
            super.finalize();
        }
    }

    /**
     * Holds the fragment weakly so a pending post does not keep it alive; onFragmentReady is
     * skipped once the fragment is gone, detached, being removed, or its activity is finishing or
     * destroyed.
     */
    public abstract static class FragmentRunnable implements Runnable {
        private final WeakReference<Fragment> fragmentRef;

        public FragmentRunnable(Fragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            Fragment fragment = fragmentRef.get();
            if (checkFragment(fragment)) {
                onFragmentReady(fragment);
            }
        }

        public abstract void onFragmentReady(Fragment fragment);
    }

    /**
     * Same pattern for activities: run(Activity) is called only while the weakly held activity
     * exists and is neither finishing nor destroyed.
     */
    public abstract static class ActivityRunnable implements Runnable {
        private final WeakReference<Activity> activityRef;

        protected ActivityRunnable(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public Activity getActivity() {
            return activityRef.get();
        }

        @Override
        public void run() {
            Activity activity = getActivity();
            if (checkActivity(activity)) {
                run(activity);
            }
        }

        public abstract void run(@NonNull Activity activity);
    }

    /**
     * Callback for runOnReceived and runOnChanged. Those methods set the intent or URI before
     * calling run(). When registered with once=true, the registration is dropped only after the
     * subclass calls setReceived(), so a run that ignores a delivery keeps listening.
     */
    public static abstract class ReceiverRunnable implements Runnable {
        private Intent intent;
        private Uri uri;
        private boolean received = false;
        /**
         * Set only when runOnReceived is called with waitForAll; holds the actions still
         * outstanding, and run() is deferred until it is empty.
         */
        private ArrayList<String> waitingActions = null;

        private void setIntent(Intent intent) {
            this.intent = intent;
        }

        public Intent getIntent() {
            return this.intent;
        }

        public Uri getUri() {
            return this.uri;
        }

        public boolean isReceived() {
            return this.received;
        }

        public void setReceived() {
            this.received = true;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        @Override
        public abstract void run();
    }

    /**
     * Creates the per-key list on first use and appends a new cleanup wrapper. The returned weak
     * reference does not keep the wrapper alive; the list in HOLDERS_MAP does.
     */
    private static WeakReference<ReceiverCleanup> addReceiverHolder(Object key, BroadcastReceiver receiver) {
        WeakReference<ReceiverCleanup> result;
        synchronized (HOLDERS_MAP) {
            List<ReceiverCleanup> holders = HOLDERS_MAP.get(key);
            if (holders == null) {
                holders = new ArrayList<>();
                HOLDERS_MAP.put(key, holders);
            }
            ReceiverCleanup cleanup = new ReceiverCleanup(receiver);
            holders.add(cleanup);
            result = new WeakReference<>(cleanup);
        }
        return result;
    }

    /**
     * Null-tolerant: a null or finishing activity yields false without touching lifecycle state.
     */
    public static boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !isDestroyed(activity);
    }

    public static boolean checkFragment(Fragment fragment) {
        // Checks the fragment's own state and then its host activity, so a fragment not yet
        // attached (null activity) counts as not ready.
        return fragment != null && !fragment.isDetached() && !fragment.isRemoving() && checkActivity(fragment.getActivity());
    }

    /**
     * A new Object is the key's identity; pass the returned int to runOnReceived via
     * getReceiverHolder, and release everything with removeReceiverHolder(int).
     */
    public static int createNewReceiverHolder() {
        int key = HOLDER_KEY.getAndIncrement();
        synchronized (HOLDERS) {
            HOLDERS.put(key, new Object());
        }
        return key;
    }

    /**
     * The exception is built only to capture and log the caller's stack. When debugPropertyEnabled
     * is false it is rethrown wrapped in IllegalStateException; when true the call only logs.
     */
    public static void dumpCurrentStack(String message, boolean debugPropertyEnabled) {
        IllegalThreadStateException e = new IllegalThreadStateException(message);
        Log.error(TAG, e.getMessage(), e);
        if (!debugPropertyEnabled) {
            throw new IllegalStateException(e);
        }
    }

    public static void failInBackground(boolean debugPropertyEnabled) {
        if (!isUIThread()) {
            dumpCurrentStack("Executing in background", debugPropertyEnabled);
        }
    }

    public static void failInUIThread(boolean debugPropertyEnabled) {
        if (isUIThread()) {
            dumpCurrentStack("Executing in UI thread", debugPropertyEnabled);
        }
    }

    /**
     * Any failure, such as a context not yet available, is swallowed and yields null.
     */
    public static String getAndroidID() {
        String id = null;
        try {
            ContentResolver resolver = PackageUtils.getContentResolver();
            id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return id;
    }

    public static Context getAppContext() {
        return AppContext.getApplication();
    }

    public static AppPrefs getAppPreferences() {
        return PrefsProvider.getAppPrefs();
    }

    public static PropertiesPrefs getAppProperties() {
        return PrefsProvider.getSettingsPrefs();
    }

    public static Object getBuildConfigValue(String variableName) {
        Object fieldValue = null;
        String packageName = PackageUtils.getAppContext().getPackageName();
        // Drops the last four characters, so "com.lanvilor.reader.pro" looks up
        // "com.lanvilor.reader.BuildConfig". Returns null and logs if the class or field is not
        // found.
        if (packageName != null && packageName.endsWith("pro")) {
            packageName = packageName.substring(0, packageName.length() - 4);
        }
        try {
            // field.get(null) reads a static field; any lookup or access error is logged and
            // leaves the result null.
            Class<?> clazz = Class.forName(packageName + ".BuildConfig");
            Field field = clazz.getField(variableName);
            fieldValue = field.get(null);
        } catch (Exception e) {
            Log.error(TAG, e.getMessage(), e);
        }
        return fieldValue;
    }

    /**
     * Reads /proc/cpuinfo and builds "family [serial]" from the Processor and Serial lines. A
     * later matching line overwrites an earlier one, and null is returned when either value is
     * missing or an IOException occurs.
     */
    public static String getCPUID() {
        FileReader fr = null;
        BufferedReader br = null;
        String serialNumber = null;
        String family = null;

        try {
            // Closing the buffered reader also closes this FileReader, so the finally block closes
            // only br.
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr, 8192);

            String currentLine;
            while ((currentLine = br.readLine()) != null) {
                Log.info("CPU_INFO", currentLine);
                // Takes the text after the first colon, e.g. "Processor : ARMv7 rev 2" gives
                // "ARMv7 rev 2"; a line with no colon keeps the whole line, since indexOf returns
                // -1.
                if (currentLine.startsWith("Processor")) {
                    family = currentLine.substring(currentLine.indexOf(":") + 1).trim();
                } else if (currentLine.startsWith("Serial")) {
                    serialNumber = currentLine.substring(currentLine.indexOf(":") + 1).trim();
                }
            }
        } catch (IOException ignored) {
            // The finally block still runs on this early return and closes the reader.
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }

        String id = null;
        if (!TextUtils.isEmpty(family) && !TextUtils.isEmpty(serialNumber)) {
            id = String.format("%s [%s]", family, serialNumber);
        }

        return id;
    }

    /**
     * Returns null on an emulator. Otherwise it returns the MD5 of getCPUID(), computed once and
     * cached in sClientID; a device without a readable serial gives null.
     */
    public static String getClientID() {
        if (isEmulator()) {
            return null;
        }

        try {
            if (TextUtils.isEmpty(sClientID)) {
                String cpuId = PackageUtils.getCPUID();
                if (!TextUtils.isEmpty(cpuId)) {
                    sClientID = Md5Utils.md5Of(cpuId);
                }
            }
            return sClientID;
        } catch (Exception e) {
            return null;
        }
    }

    public static ContentResolver getContentResolver() {
        return PackageUtils.getAppContext().getContentResolver();
    }

    public static SharedPreferences getDefaultSharedPreferences() {
        return PrefsProvider.getDefaultPrefs();
    }

    public static DownloadPrefs getDownloadPrefs() {
        return PrefsHolder.getSyncPrefs();
    }

    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        return context.getResources().getDrawable(resId, null);
    }

    /**
     * A tintRes of 0 means no tint. mutate() gives this drawable its own state, so tinting it does
     * not change other drawables loaded from the same resource.
     */
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId, @ColorRes int tintRes) {
        Drawable drawable = getDrawable(context, resId);
        if (drawable != null && tintRes != 0) {
            drawable = drawable.mutate();
            drawable.setTint(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), tintRes, null));
        }
        return drawable;
    }

    public static String getFullPackageVersion() {
        PackageInfo pInfo = getPackageInfo();
        return (pInfo != null) ? pInfo.versionName.trim() + "." + String.valueOf(pInfo.versionCode) : "";
    }

    public static List<String> getGrantedPermissions() {
        return PackageUtils.getGrantedPermissions(PackageUtils.getPackageName());
    }

    /**
     * Pairs each requested permission with its flag by index and keeps those marked granted. Any
     * exception, including a package that requests no permissions (null array), returns the list
     * built so far.
     */
    public static List<String> getGrantedPermissions(String packageName) {
        List<String> granted = new ArrayList<>();
        try {
            PackageInfo pInfo = PackageUtils.getAppContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            for (int i = 0; i < pInfo.requestedPermissions.length; i++) {
                if ((pInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    granted.add(pInfo.requestedPermissions[i]);
                }
            }
        } catch (Exception ignored) {
        }
        return granted;
    }

    public static Date getInstalledTime() {
        return PackageUtils.getInstalledTime(PackageUtils.getPackageName());
    }

    /**
     * Returns null for an unknown package instead of throwing.
     */
    public static Date getInstalledTime(String packageName) {
        try {
            PackageInfo pInfo = PackageUtils.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return new Date(pInfo.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Long getLaunchTimeMs() {
        return launchTime;
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(PackageUtils.getAppContext());
    }

    /**
     * Queried afresh on each call; the version getters all go through here and fall back to
     * defaults when it returns null.
     */
    private static PackageInfo getPackageInfo() {
        PackageInfo pInfo;
        try {
            pInfo = PackageUtils.getAppContext().getPackageManager().getPackageInfo(PackageUtils.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            pInfo = null;
        }
        return pInfo;
    }

    public static String getPackageName() {
        return PackageUtils.getAppContext().getPackageName();
    }

    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        return PackageUtils.getResources().getQuantityString(resId, quantity, formatArgs);
    }

    /**
     * Returns the key object for a handle, or null once the handle has been removed or was never
     * issued.
     */
    public static Object getReceiverHolder(int holderKey) {
        synchronized (HOLDERS) {
            if (HOLDERS.indexOfKey(holderKey) >= 0) {
                return HOLDERS.get(holderKey, null);
            }
        }
        return null;
    }

    public static Resources getResources() {
        return PackageUtils.getAppContext().getResources();
    }

    /**
     * Resolves through the application context on first request and caches the string by id; later
     * calls return the cached value.
     */
    public static String getString(int resId) {
        String s = sResourceStrings.get(resId);
        if (s == null) {
            s = PackageUtils.getAppContext().getString(resId);
            sResourceStrings.put(resId, s);
        }
        return s;
    }

    public static String getString(String resName) {
        String s = sResourceStringsByName.get(resName);
        if (s == null) {
            String packageName = PackageUtils.getPackageName();
            // getIdentifier returns 0 for an unknown name, and getString(0) then fails in
            // Resources, so the name must exist as a string resource of this package.
            int id = PackageUtils.getAppContext().getResources().getIdentifier(resName, "string", packageName);
            s = PackageUtils.getString(id);
            sResourceStringsByName.put(resName, s);
        }
        return s;
    }

    @Deprecated
    public static ScheduledThreadPoolExecutor getThreadPoolExecutor() {
        return Threads.getBackgroundExecutor();
    }

    /**
     * Builds a device-and-package fingerprint from model, manufacturer, optional Android ID,
     * optional client id and package name. The same inputs always give the same UUID.
     */
    @NonNull
    public static UUID getUUID() {
        StringBuilder data = new StringBuilder();
        data.append(android.os.Build.MODEL);
        data.append(android.os.Build.MANUFACTURER);
        String androidId = getAndroidID();
        if (androidId != null && !androidId.isEmpty()) {
            data.append(androidId);
        }
        String clientId = getClientID();
        if (clientId != null && !clientId.isEmpty()) {
            data.append(clientId);
        }
        data.append(getPackageName());
        // getBytes() takes the bytes of the MD5 text, not the raw digest.
        byte[] md5bytes = Md5Utils.md5Of(data.toString()).getBytes();
        // The high 64 bits are the low 64 bits of the negated big integer over those bytes; the
        // low 64 bits are the sign-extended String hashCode of the same data.
        return new java.util.UUID((new BigInteger(-1, md5bytes)).longValue(), data.toString().hashCode());
    }

    public static Date getUpdatedTime() {
        return PackageUtils.getUpdatedTime(PackageUtils.getPackageName());
    }

    public static Date getUpdatedTime(String packageName) {
        try {
            PackageInfo pInfo = PackageUtils.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return new Date(pInfo.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Long getUptimeTimeMs() {
        // Wall-clock difference from launchTime, so it shifts if the system clock is changed.
        return System.currentTimeMillis() - launchTime;
    }

    @NonNull
    public static Locale getUserLocale() {
        return PackageUtils.getResources().getConfiguration().locale;
    }

    public static int getVersionCode() {
        PackageInfo pInfo = getPackageInfo();
        return (pInfo != null) ? pInfo.versionCode : 0;
    }

    public static String getVersionNumber() {
        PackageInfo pInfo = getPackageInfo();
        return (pInfo != null) ? pInfo.versionName.trim() : "";
    }

    /**
     * Each call creates its own single-thread executor wrapped by SerialExecutor, so actions from
     * one call are queued in argument order. Actions of type BaseSerialRunnable are wrapped
     * together with that executor before submission.
     */
    private static void internalRun(Runnable... actions) {
        final SerialExecutor exec = new SerialExecutor(Executors.newSingleThreadExecutor());

        for (final Runnable action : actions) {
            if (action instanceof SerialExecutor.BaseSerialRunnable) {
                exec.execute(new SerialExecutor.SerialRunnable(action, exec));
            } else {
                exec.execute(action);
            }
        }
    }

    public static boolean is4Sync() {
        return false;
    }

    public static boolean is4shared() {
        return false;
    }

    public static boolean is4sharedReader() {
        return true;
    }

    public static boolean isDebug() {
        // A missing BuildConfig or field gives null, which counts as not debug.
        Boolean debug = (Boolean) PackageUtils.getBuildConfigValue("DEBUG");
        return debug != null && debug;
    }

    /**
     * True if BuildConfig.DEBUG is set, or else if the installed application carries the
     * debuggable flag.
     */
    public static boolean isDebugVersion() {
        if (PackageUtils.isDebug()) {
            return true;
        }

        Context context = PackageUtils.getAppContext();
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static boolean isDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    /**
     * Hack to check whether running on an Android Emulator or a real
     * phone/tablet. Not a %100 hack but most are present.
     *
     * @return - true if the current running application is in an emulator.
     */
    public static boolean isEmulator() {
        // Seven independent property groups each add at most one point; three or more count as an
        // emulator. For example, hardware "goldfish", brand "generic" and model "sdk" give exactly
        // 3.
        int rating = 0;

        if ((Build.PRODUCT.startsWith("sdk")) || (Build.PRODUCT.startsWith("google_sdk"))
                || (Build.PRODUCT.startsWith("sdk_x86")) || (Build.PRODUCT.startsWith("vbox86p"))) {
            rating++;
        }

        if ((Build.MANUFACTURER.equals("unknown")) || (Build.MANUFACTURER.equals("Genymotion"))) {
            rating++;
        }

        if ((Build.BRAND.equals("generic")) || (Build.BRAND.equals("generic_x86"))) {
            rating++;
        }

        if ((Build.DEVICE.equals("generic")) || (Build.DEVICE.equals("generic_x86")) || (Build.DEVICE.equals("vbox86p"))) {
            rating++;
        }

        if ((Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk")) || (Build.MODEL.equals("Android SDK built for x86"))) {
            rating++;
        }

        if ((Build.HARDWARE.equals("goldfish")) || (Build.HARDWARE.equals("vbox86"))) {
            rating++;
        }

        if ((Build.FINGERPRINT.contains("generic/sdk/generic")
                || Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86")
                || Build.FINGERPRINT.contains("generic/google_sdk/generic"))
                || Build.FINGERPRINT.contains("generic/vbox86p/vbox86p")) {
            rating++;
        }

        return rating >= 3;
    }

    /**
     * Returns true only on the first call for a given default preferences file and records false.
     * apply() writes asynchronously, but the in-memory preferences update at once, so an immediate
     * second call already sees false.
     */
    public static boolean isFirstInstall(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirstInstall = prefs.getBoolean("is_first_install", true);
        if (isFirstInstall) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_first_install", false);
            editor.apply();
        }
        return isFirstInstall;
    }

    public static boolean isFreeVersion() {
        // Double-checked under the class lock so the resource is read once per process; later
        // calls return the cached value.
        if (freeVersion == null) {
            synchronized (PackageUtils.class) {
                if (freeVersion == null) {
                    freeVersion = PackageUtils.getAppContext().getResources().getBoolean(R.bool.is_free_version);
                }
            }
        }
        return freeVersion;
    }

    /**
     * True only when the recorded installer package is one of the two listed names; a sideloaded
     * install has a null installer and yields false.
     */
    public static boolean isMarketVersion() {
        final ArrayList<String> marketNames = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        String installer = PackageUtils.getAppContext().getPackageManager().getInstallerPackageName(PackageUtils.getAppContext().getPackageName());
        return (!TextUtils.isEmpty(installer) && marketNames.contains(installer));
    }

    public static boolean isTestVersion() {
        return PackageUtils.isDebugVersion() || PackageUtils.getFullPackageVersion().startsWith(TEST_VERSION_PREFIX);
    }

    public static boolean isUIThread() {
        // Compares against the main looper's thread, so this is true only on the app's main
        // thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    @Deprecated
    public static void notifyChange(@NonNull Uri uri, ContentObserver observer, boolean syncToNetwork) {
        Log.debug(TAG, "notifyChange: " + uri.toString());
        PackageUtils.getContentResolver().notifyChange(uri, observer, syncToNetwork);
    }

    @Deprecated
    public static void notifyChange(@NonNull Uri uri) {
        PackageUtils.notifyChange(uri, null, false);
    }

    /**
     * Clearing the list makes its ReceiverCleanup objects unreachable. Their receivers are
     * unregistered by the finalizers after a later garbage collection, not during this call.
     */
    private static void removeReceiverHolder(Object key) {
        synchronized (HOLDERS_MAP) {
            List<ReceiverCleanup> holders = HOLDERS_MAP.get(key);
            if (holders != null) {
                holders.clear();
            }
            HOLDERS_MAP.remove(key);
        }
    }

    /**
     * Drops the cleanup for one receiver, matched by identity, so that receiver's finalizer no
     * longer depends on the key.
     */
    private static void removeReceiverHolder(Object key, BroadcastReceiver receiver) {
        synchronized (HOLDERS_MAP) {
            List<ReceiverCleanup> holders = HOLDERS_MAP.get(key);
            if (holders != null) {
                Iterator<ReceiverCleanup> iter = holders.iterator();
                while (iter.hasNext()) {
                    ReceiverCleanup v = iter.next();
                    if (v.receiver == receiver) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Removes the key's cleanups and then the handle itself, so the key object can be collected.
     * It returns false when the handle is unknown or already removed.
     */
    public static boolean removeReceiverHolder(int holderKey) {
        synchronized (HOLDERS) {
            if (HOLDERS.indexOfKey(holderKey) >= 0) {
                removeReceiverHolder(HOLDERS.get(holderKey, null));
                HOLDERS.remove(holderKey);
                return true;
            }
        }
        return false;
    }

    /**
     * On the main thread the whole batch is handed to the background pool first, so creating and
     * feeding the serial executor never happens on the UI thread.
     */
    public static void run(Runnable... actions) {
        if (isUIThread()) {
            PackageUtils.runInBackground(() -> PackageUtils.internalRun(actions));
        } else {
            PackageUtils.internalRun(actions);
        }
    }

    /**
     * Goes through the shared background executor; the runnable is wrapped in BackgroundRunnable
     * before submission.
     */
    public static void runInBackground(final Runnable runnable) {
        final ScheduledThreadPoolExecutor executor = PackageUtils.getThreadPoolExecutor();

        executor.execute(new BackgroundRunnable(runnable));
    }

    /**
     * Runs inline when already on the main thread; otherwise it posts to the main thread and
     * returns before the action runs.
     */
    public static void runInNotBackgroundThread(Runnable action) {
        if (isUIThread()) {
            action.run();
        } else {
            runInUIThread(action);
        }
    }

    /**
     * Mirror of runInNotBackgroundThread: runs inline off the main thread, otherwise queues on the
     * background executor.
     */
    public static void runInNotUIThread(Runnable action) {
        if (isUIThread()) {
            runInBackground(action);
        } else {
            action.run();
        }
    }

    public static void runInUIThread(Runnable runnable) {
        Threads.runOnMainThread(runnable::run);
    }

    public static void runInUIThread(final Runnable action, final long delayMillis) {
        Threads.runOnMainThreadDelayed(action::run, delayMillis);
    }

    /**
     * taskId identifies the task passed to Threads.runThrottled, and taskThrottleMillis is its
     * throttle interval.
     */
    public static void runInUIThreadThrottle(final Runnable action, final String taskId, final long taskThrottleMillis) {
        Threads.runThrottled(new ThrottledTask(taskId, action::run, taskThrottleMillis));
    }

    public static void runOnChanged(Object key, @NonNull Uri uri, @NonNull Runnable action) {
        PackageUtils.runOnChanged(key, uri, action, false);
    }

    public static void runOnChangedOnce(Object key, @NonNull Uri uri, @NonNull Runnable action) {
        PackageUtils.runOnChanged(key, uri, action, true);
    }

    public static void runOnReceived(Object key, @NonNull String action, Runnable runnable) {
        PackageUtils.runOnReceived(key, action, runnable, false);
    }

    public static void runOnReceivedOnce(Object key, @NonNull String action, Runnable runnable) {
        PackageUtils.runOnReceived(key, action, runnable, true);
    }

    public static void sendLocalBroadcast(final Intent intent) {
        // Sending is moved off the main thread when called from it.
        PackageUtils.runInNotUIThread(() -> PackageUtils.getLocalBroadcastManager().sendBroadcast(intent));
    }

    public static void sendLocalBroadcast(@NonNull String action) {
        PackageUtils.sendLocalBroadcast(new Intent(action));
    }

    /**
     * On the main thread the stack is logged but no exception is thrown, because true is passed;
     * an interrupt ends the sleep early without restoring the interrupt flag.
     */
    public static void sleep(long timeout) {
        if (isUIThread()) {
            dumpCurrentStack("Sleep in UI thread", true);
        }

        try {
            Thread.sleep(timeout);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Measures CPU time of the current thread, not elapsed time, so time spent blocked or sleeping
     * inside the runnable is not counted.
     */
    public static void trace(final String title, final Runnable runnable) {
        long timeStart = SystemClock.currentThreadTimeMillis();
        runnable.run();
        long timeFinish = SystemClock.currentThreadTimeMillis();
        Log.info("TRACE", title + " [" + (timeFinish - timeStart) + "]");
    }

    /**
     * Checked and unchecked exceptions from the callable are rethrown wrapped in
     * IllegalStateException. The timing line is still logged from finally when the call fails.
     */
    public static <T> T trace(final String title, final Callable<T> callable) {
        long timeStart = SystemClock.currentThreadTimeMillis();
        T result;
        try {
            result = callable.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            long timeFinish = SystemClock.currentThreadTimeMillis();
            Log.info("TRACE", title + " [" + (timeFinish - timeStart) + "]");
        }
        return result;
    }

    /**
     * Returns -1, 0 or 1. It skips equal leading parts and compares the first differing pair
     * numerically, e.g. "1.2.10" vs "1.2.9" gives 1. When one is a prefix of the other, the longer
     * one wins, so "1.2" vs "1.2.0" gives -1. A non-numeric differing part throws
     * NumberFormatException.
     */
    public static Integer versionCompare(String first, String second) {
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        int i = 0;
        while (i < firstParts.length && i < secondParts.length && firstParts[i].equals(secondParts[i])) {
            i++;
        }

        if (i < firstParts.length && i < secondParts.length) {
            int diff = Integer.valueOf(firstParts[i]).compareTo(Integer.valueOf(secondParts[i]));
            return Integer.signum(diff);
        }
        return Integer.signum(firstParts.length - secondParts.length);
    }

    private static void runOnChanged(Object key, @NonNull Uri uri, @NonNull final Runnable action, final boolean once) {
        // Local weak map holding the observer's cleanup under the caller's key. When the key is
        // collected, the cleanup goes with it and its finalizer unregisters the observer; without
        // a key, only a once-delivery unregisters it.
        WeakHashMap<Object, ObserverCleanup> holder = new WeakHashMap<>();
        // Callbacks are delivered on the main handler's thread; registration below also watches
        // descendant URIs.
        ContentObserver observer = new ContentObserver(Threads.getMainHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                // Older callback form; forwarded with a null URI so both forms share one path.
                this.onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                try {
                    if (action instanceof ReceiverRunnable) {
                        ((ReceiverRunnable) action).setUri(uri);
                    }
                    action.run();
                } finally {
                    // With once, a plain Runnable is unregistered after its first run. A
                    // ReceiverRunnable is unregistered only after it has called setReceived(); the
                    // finally block applies this even if run() throws.
                    if (once && (!(action instanceof ReceiverRunnable) || ((ReceiverRunnable) action).isReceived())) {
                        holder.clear();
                        PackageUtils.getContentResolver().unregisterContentObserver(this);
                    }
                }
            }
        };
        if (key != null) {
            holder.put(key, new ObserverCleanup(observer));
        }
        PackageUtils.getContentResolver().registerContentObserver(uri, true, observer);
    }

    public static void runOnReceived(Object key, @NonNull String action, final Runnable runnable, boolean once) {
        runOnReceived(key, new String[]{action}, runnable, once, false);
    }

    public static void runOnReceived(Object key, @NonNull String[] actions, final Runnable runnable, final boolean once, final boolean waitForAll) {
        final Object holderKey = key;
        // Runs on the main thread, as LocalBroadcastManager dispatches there. In waitForAll mode
        // each delivery removes its action from the outstanding list and returns early until the
        // list is empty.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if ((runnable instanceof ReceiverRunnable)
                            && (((ReceiverRunnable) runnable).waitingActions != null)) {
                        ((ReceiverRunnable) runnable).waitingActions.remove(intent.getAction());
                        if (((ReceiverRunnable) runnable).waitingActions.size() > 0) {
                            // This early return still passes through finally, so a
                            // once-ReceiverRunnable that is not yet received stays registered.
                            return;
                        }
                    }
                    if (runnable instanceof ReceiverRunnable) {
                        ((ReceiverRunnable) runnable).setIntent(intent);
                    }
                    runnable.run();
                } finally {
                    // Besides unregistering, a keyed registration also removes its cleanup so the
                    // key's list no longer holds this receiver.
                    if (once && (!(runnable instanceof ReceiverRunnable) || ((ReceiverRunnable) runnable).isReceived())) {
                        if (holderKey != null) {
                            removeReceiverHolder(holderKey, this);
                        }
                        PackageUtils.getLocalBroadcastManager().unregisterReceiver(this);
                    }
                }
            }
        };
        // waitForAll applies only to a ReceiverRunnable; for a plain Runnable every matching
        // broadcast runs it. Duplicate actions stay in the list, so each duplicate needs its own
        // delivery.
        if (waitForAll && (runnable instanceof ReceiverRunnable)) {
            ((ReceiverRunnable) runnable).waitingActions = new ArrayList<>(
                    Arrays.asList(actions));
        }
        // The receiver is recorded under the key before registration, so it is tracked from the
        // moment broadcasts can arrive.
        if (key != null) {
            addReceiverHolder(key, receiver);
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            // Empty action strings are left out of the filter; in waitForAll mode they still sit
            // in the outstanding list, so no delivery can remove them.
            if (!TextUtils.isEmpty(action)) {
                filter.addAction(action);
            }
        }
        PackageUtils.getLocalBroadcastManager().registerReceiver(receiver, filter);
    }
}
