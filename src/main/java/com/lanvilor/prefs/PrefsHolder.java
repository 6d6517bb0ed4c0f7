/*
 * Keeps one lazily built instance per preferences class, shared process-wide through a concurrent
 * map keyed by class; each public getter only names the class to fetch. Instances are built by
 * reflection with the application object as their Context, so each class needs an accessible
 * constructor that takes a Context. scheduleInit hands PrefsInitTask to Threads.postToMain, and
 * the task's run calls initPrefs, which builds four instances ahead of first use.
 */
package com.lanvilor.prefs;

import android.content.Context;

import app.async.Threads;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.Log;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

public class PrefsHolder {

    private static final String TAG = "Prefs";
    /**
     * Each value is an instance of exactly its key class, which is what makes the unchecked cast
     * in getInstance hold.
     */
    private static final ConcurrentHashMap<Class<?>, Object> instances
        = new ConcurrentHashMap<Class<?>, Object>(32);

    public static BookSettingsPrefs getSettingsPrefs() {
        return getInstance(BookSettingsPrefs.class);
    }

    public static CameraUploadPrefs getCachePrefs() {
        return getInstance(CameraUploadPrefs.class);
    }

    public static ActionPrefs getUserPrefs() {
        return getInstance(ActionPrefs.class);
    }

    public static DownloadPrefs getSyncPrefs() {
        return getInstance(DownloadPrefs.class);
    }

    public static FavoritesPrefs getTipsPrefs() {
        return getInstance(FavoritesPrefs.class);
    }

    public static LastPositionsPrefs getStatsPrefs() {
        return getInstance(LastPositionsPrefs.class);
    }

    public static LockPrefs getViewPrefs() {
        return getInstance(LockPrefs.class);
    }

    public static NotificationsPrefs getNotifyPrefs() {
        return getInstance(NotificationsPrefs.class);
    }

    public static PlayerPrefs getDebugPrefs() {
        return getInstance(PlayerPrefs.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> T getInstance(Class<T> prefsClass) {
        // The lock-free read serves cached instances. Only a miss takes the class lock, and the
        // second lookup inside it stops two racing threads from each building an instance.
        Object prefs = instances.get(prefsClass);
        if (prefs == null) {
            synchronized (PrefsHolder.class) {
                prefs = instances.get(prefsClass);
                if (prefs == null) {
                    try {
                        Constructor<T> constructor = prefsClass.getDeclaredConstructor(Context.class);
                        prefs = constructor.newInstance(AppContext.getApplication());
                        instances.put(prefsClass, prefs);
                    } catch (Exception e) {
                        Log.error(TAG, e);
                    }
                }
            }
        }
        return (T) prefs;
    }

    public static ShowFromSecondFramePrefs getShowFromSecondFramePrefs() {
        return getInstance(ShowFromSecondFramePrefs.class);
    }

    public static TipsPrefs getTipsPrefsInstance() {
        return getInstance(TipsPrefs.class);
    }

    public static LastUploadFolderPrefs getLastUploadFolderPrefs() {
        return getInstance(LastUploadFolderPrefs.class);
    }

    public static UserTrackPrefs getUserTrackPrefs() {
        return getInstance(UserTrackPrefs.class);
    }

    /**
     * Builds TipsPrefs, LastPositionsPrefs, UserTrackPrefs and BookSettingsPrefs, so later getters
     * find them already cached.
     */
    private static void warmUp() {
        getTipsPrefsInstance();
        getStatsPrefs();
        getUserTrackPrefs();
        getSettingsPrefs();
    }

    public static void scheduleInit() {
        Threads.postToMain(PrefsInitTask.INSTANCE);
    }

    public static void initPrefs() {
        warmUp();
    }
}
