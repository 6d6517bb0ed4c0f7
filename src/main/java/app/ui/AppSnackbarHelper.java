/*
 * Lazily created singleton SnackbarHelper bound to the application context. Its action text color
 * is read once, from a color resource, when the instance is created.
 */
package app.ui;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.androidannotations.api.view.OnViewChangedNotifier;
import com.lanvilor.app.R;

public final class AppSnackbarHelper extends SnackbarHelper {
    private static AppSnackbarHelper instance;

    private Context context;

    private AppSnackbarHelper(Context context) {
        this.context = context;
    }

    public static AppSnackbarHelper getInstance(Context context) {
        // After the first call, later calls ignore their context argument and return the existing
        // instance.
        if (instance == null) {
            // The current OnViewChangedNotifier is cleared while the instance is created and restored afterwards.
            OnViewChangedNotifier prevAppContext = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored instead of the caller's context, so the long-lived
            // singleton holds no reference to an activity.
            Context applicationContext = context.getApplicationContext();
            instance = new AppSnackbarHelper(applicationContext);
            instance.actionTextColor = ContextCompat.getColor(
                    applicationContext, R.color.undo_btn_text);
            // Puts back the notifier saved above, even when that saved value was null.
            OnViewChangedNotifier.replaceNotifier(prevAppContext);
        }
        return instance;
    }
}
