/*
 * Builds ACTION_VIEW intents for files and URIs and launches them from the application context.
 * File queries go through createFileIntent, which settles the MIME type and then calls
 * createViewIntent. startUri builds the same kind of intent, optionally pins a component and hands
 * it to startIntent. The boolean that startIntent returns lets openInMarket fall back from the
 * store app to the store web page.
 */
package com.lanvilor.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.io.File;
import java.util.List;

public class IntentUtils {

    /**
     * When excludeOurselves is set, only the first match from this app's package is removed. The
     * break after that removal also stops the for-each from continuing over the changed list.
     */
    public static List<ResolveInfo> queryActivities(final String fileName, final String mimeType, boolean excludeOurselves) {
        final Intent intent = createFileIntent(new File(fileName), mimeType);
        final PackageManager packageManager = getPackageManager2();
        final List<ResolveInfo> resolveInfo;
        resolveInfo = packageManager.queryIntentActivities(intent, 0);
        if (excludeOurselves) {
            final String selfPackageName = PackageUtils.getPackageName();
            for (ResolveInfo info :resolveInfo) {
                if (info.activityInfo != null && TextUtils.equals(selfPackageName, info.activityInfo.packageName)) {
                    resolveInfo.remove(info);
                    break;
                }
            }
        }
        return resolveInfo;
    }

    public static Intent createFileIntent(final File file, String mimeType) {
        mimeType = MimeUtils.resolveMimeType(mimeType, file.getName());
        return IntentUtils.createViewIntent(Uri.fromFile(file), mimeType);
    }

    public static Intent createViewIntent(Uri uri, String mimeType) {
        final Intent result = new Intent();
        result.setAction(Intent.ACTION_VIEW);
        // setData alone clears any type, so with an empty type the receiver matches on the URI
        // only.
        if (TextUtils.isEmpty(mimeType)) {
            result.setData(uri);
        } else {
            result.setDataAndType(uri, mimeType);
        }
        if (TextUtils.equals(uri.getScheme(), "http") ||
                TextUtils.equals(uri.getScheme(), "https")) {
            result.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        // startIntent launches from the Application rather than from an Activity, and Android
        // requires NEW_TASK for that.
        result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result;
    }

    public static PackageManager getPackageManager2() {
        return PackageUtils.getAppContext().getPackageManager();
    }

    /**
     * startUri returns false when starting fails, e.g. when no app handles market URIs, and only
     * then is the https store page opened.
     */
    public static void openInMarket(final String packageName) {
        if (!startUri(Uri.parse("market://details?id=" + packageName), null, null)) {
            startUri(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName), null, null);
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed; that is
     * logged and reported as false.
     */
    public static boolean isAppInstalled(final String packageName) {
        ApplicationInfo info = null;
        try {
            info = getPackageManager2().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.warn("SystemUtils", "Application " + packageName + " not found.");
        }
        return info != null;
    }

    public static boolean startIntent(Intent intent) {
        try {
            final ComponentName componentName = intent.getComponent();
            // Only for an explicit component that carries data: that package is granted read and
            // write access to the URI before the activity starts.
            if (componentName != null) {
                final Uri uri = intent.getData();
                if (uri != null) {
                    AppContext.getApplication().grantUriPermission(componentName.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            AppContext.getApplication().startActivity(intent);
            return true;
        } catch (Throwable e) {
            Log.error("SystemUtils", e);
        }
        return false;
    }

    public static boolean startUri(Uri uri, String mimeType, ComponentName componentName) {
        final Intent intent = createViewIntent(uri, mimeType);
        if (componentName != null) {
            intent.setComponent(componentName);
        }
        return startIntent(intent);
    }

    public static PackageManager getPackageManager() {
        return getPackageManager2();
    }
}
