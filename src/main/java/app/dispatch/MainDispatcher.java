/*
 * Tracks first launch and first install when the app starts. First launch is a boolean kept in the
 * default shared preferences. First install is judged by whether ".install" marker files are
 * missing in the sandbox directory and the cache directory; missing markers are created by
 * background tasks. The static block builds both answers as LazyValue fields, and trackInstall,
 * onAppStart and wasFirstLaunch all read them. onAppStart schedules the sandbox move task only on
 * launches after the first.
 */
package app.dispatch;

import android.content.SharedPreferences;

import app.async.LazyValue;
import app.async.Threads;

import com.lanvilor.prefs.PrefsProvider;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.ClassUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.PreferenceUtils;
import com.lanvilor.utils.SandboxMoveTask;
import com.lanvilor.utils.SandboxUtils;

import java.io.File;
import java.io.IOException;

public class MainDispatcher {
    private static final String TAG = ClassUtils.getClassName(MainDispatcher.class);

    /**
     * Backed by tryCreateInstallMarkers, so reading it can schedule marker creation in both
     * directories.
     */
    private static final LazyValue<Boolean> firstInstall;
    private static final LazyValue<Boolean> firstLaunch;

    static {
        firstInstall = new LazyValue<>(MainDispatcher::tryCreateInstallMarkers);
        firstLaunch = new LazyValue<>(MainDispatcher::checkAndMarkFirstLaunch);
    }

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Проверка на первый запуск
     *
     * @return если первый результат возвращает true, все остальные false
     */
    public static boolean checkAndMarkFirstLaunch() {
        final SharedPreferences prefs = PrefsProvider.getDefaultPrefs();

        final String launchKey = "launched";

        // An absent key reads as false, so a fresh install gives true here. Once the save below
        // stores true, later calls give false.
        boolean isFirstLaunch = !prefs.getBoolean(launchKey, false);
        if (isFirstLaunch) {
            Log.warn(TAG, "Is first launch");
            // Stores isFirstLaunch, which is always true on this branch.
            PreferenceUtils.saveBoolean(prefs, launchKey, isFirstLaunch);
        }

        return isFirstLaunch;
    }

    /**
     * Если это не первый запуск, планирует фоновую задачу песочницы
     */
    public static void onAppStart() {
        final boolean isFirstLaunch = firstLaunch.getValue();
        Log.info(TAG, "Is first launch: ", isFirstLaunch);

        if (!isFirstLaunch) {
            // Runs SandboxMoveTask with no callback and zero delay. It is skipped on the first
            // launch.
            Threads.scheduleWithCallback(SandboxMoveTask.INSTANCE, null, 0L);
        }
    }

    public static void trackInstall() {
        // True only when neither install marker file existed at the time tryCreateInstallMarkers
        // checked.
        if (firstInstall.getValue()) {
            Log.info(TAG, "Is first install");

            if (firstInstall.getValue()) {
                final GoogleAnalyticsUtils instance = GoogleAnalyticsUtils.getInstance();

                // The event label joins the action with the installer kind, for example "Install"
                // with "Market" for a market build.
                final String installer = PackageUtils.isMarketVersion()
                        ? "Market"
                        : "Other Installer";

                final String action = "Install";

                instance.sendEvent(
                        GoogleAnalyticsUtils.TrackerName.APP_INSTALL_TRACKER,
                        "Event", "Application",
                        GoogleAnalyticsUtils.joinLabels(action, installer));
            }

        } else {
            Log.info(TAG, "Has already been installed");
        }
    }

    public static void createFileIfAbsent(File file) {
        if (LocalFileUtils.fileExists(file, 0L)) {
            Log.warn(TAG, "file exists: ", file);

        } else {
            try {
                // The parent directory must exist before createNewFile. If ensureDirExists returns
                // false, nothing is created or logged.
                if (LocalFileUtils.ensureDirExists(file.getParentFile())) {
                    // createNewFile returns false if the file appeared between the existence check
                    // and this call.
                    if (file.createNewFile()) {
                        Log.info(TAG, "File created: ", file);
                    } else {
                        Log.warn(TAG, "Create file fail: ", file);
                    }
                }
            } catch (IOException e) {
                Log.error(TAG, e);
            }
        }
    }

    public static boolean tryCreateInstallMarkers() {
        final File sandboxDir = SandboxUtils.getSandboxDir();
        final File cacheDir = AppContext.getApplication().getCacheDir();

        boolean sandboxResult = createInstallMarker(sandboxDir, true);
        boolean cacheResult = createInstallMarker(cacheDir, false);
        // The non-short-circuit & makes both markers get checked and scheduled. Example: sandbox
        // marker present and cache marker missing gives false & true = false, yet the cache marker
        // task is still scheduled.
        return sandboxResult & cacheResult;
    }

    private static boolean createInstallMarker(File parentFolder, boolean grantAccess) {
        final File marker = new File(parentFolder, ".install");
        if (LocalFileUtils.fileExists(marker, 0L)) {
            Log.info(TAG, "'install' file exists in ", parentFolder);
            return false;
        }

        Log.info(TAG, "Try create 'install' file in ", parentFolder);
        // Returning true means creation was scheduled, not that the file exists yet.
        // InstallMarkerTask creates it later, with grantAccess true for the sandbox marker and
        // false for the cache one.
        Threads.scheduleWithCallback(
                new InstallMarkerTask(grantAccess, marker),
                null, 0L);

        return true;
    }

    public static boolean wasFirstLaunch() {
        return firstLaunch.getValue();
    }
}
