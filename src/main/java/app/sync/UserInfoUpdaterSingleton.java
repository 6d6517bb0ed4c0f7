/*
 * Keeps one lazily created UserInfoUpdater. The first getSingleton call swaps the
 * OnViewChangedNotifier for null, builds the instance, then restores the previous notifier. Later
 * calls ignore their context and return the same object.
 */
package app.sync;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoUpdaterSingleton
        extends UserInfoUpdater {
    private static UserInfoUpdaterSingleton instance;

    private UserInfoUpdaterSingleton(Context context) {
    }

    public static UserInfoUpdaterSingleton getSingleton(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new UserInfoUpdaterSingleton(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }
}
