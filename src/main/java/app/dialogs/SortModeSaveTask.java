/*
 * Saves a chosen sort index under "sort_mode" in the default preferences. Only after that does it
 * hand the dialog to SortDialog.applyAndDismiss on the main thread, so the list reload sees the
 * new value. safeExecute gives the task to SafeTaskRunner. The lifecycle hooks do nothing, and
 * handleError rethrows any failure wrapped in a RuntimeException.
 */
package app.dialogs;

import app.async.Threads;
import app.tasks2.Task;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvilor.prefs.SharedPreferencesWrapper;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public final class SortModeSaveTask implements Task {
    public final SortDialog dialog;
    public final int sortMode;

    @Override
    public void handleError(Throwable t) {
        // Errors are not swallowed; they surface as an unchecked exception to whatever reports
        // them.
        throw new RuntimeException(t);
    }

    public SortModeSaveTask(SortDialog dialog, int sortMode) {
        this.dialog = dialog;
        this.sortMode = sortMode;
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public final void run() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PackageUtils.getAppContext());
        SharedPreferences.Editor editor = prefs.edit().putInt("sort_mode", sortMode);
        // The app's preferences (SharedPreferencesWrapper) defer commit(), so the mode is written
        // here, before the dialog applies it and the list reads it back.
        if (editor instanceof SharedPreferencesWrapper.WrapperEditor) {
            SharedPreferencesWrapper.WrapperEditor.saveEditor((SharedPreferencesWrapper.WrapperEditor) editor);
        } else {
            editor.commit();
        }
        // Posted only after the write, so the reload in applyAndDismiss reads the saved mode.
        Threads.runOnMainThread(() -> SortDialog.applyAndDismiss(dialog));
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
