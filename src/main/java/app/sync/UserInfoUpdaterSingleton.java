package app.sync;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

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
            OnViewChangedNotifier localUploadManagerOldSingleton = OnViewChangedNotifier.replaceNotifier(null);
            instance = new UserInfoUpdaterSingleton(paramContext.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(localUploadManagerOldSingleton);
        }
        return instance;
    }
}
