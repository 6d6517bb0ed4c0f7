package app.sync;

import android.content.Context;

import app.views.ViewInjector;

public final class UserInfoUpdaterSingleton
        extends UserInfoUpdater {
    private static UserInfoUpdaterSingleton instance;

    private UserInfoUpdaterSingleton(Context paramContext) {
    }

    /**
     * Created on the first call. The notifier is cleared during construction and restored
     * afterwards.
     */
    public static UserInfoUpdaterSingleton getSingleton(Context paramContext) {
        if (instance == null) {
            ViewInjector localUploadManagerOldSingleton = ViewInjector.replaceNotifier(null);
            instance = new UserInfoUpdaterSingleton(paramContext.getApplicationContext());
            ViewInjector.replaceNotifier(localUploadManagerOldSingleton);
        }
        return instance;
    }
}
