/*
 * A final CloudSyncAdapter subclass whose constructor is private, so the static create(context)
 * factory is the only way to build one.
 */
package app.sync;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint({"DefaultLocale"})
public final class AppDataManager
        extends CloudSyncAdapter {
    private AppDataManager(Context context) {
        super(context);
    }

    public static AppDataManager create(Context context) {
        return new AppDataManager(context);
    }
}
