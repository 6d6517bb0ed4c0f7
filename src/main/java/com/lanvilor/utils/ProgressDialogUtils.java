/*
 * Keeps one progress dialog per activity in a weak map, so the entry of an unreachable activity
 * can be dropped. showProgress creates or reuses the dialog and shows it, and hideProgress removes
 * and dismisses it. Both post their work to the UI thread and lock the map for each access.
 */
package com.lanvilor.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One modal progress dialog per activity. The calls may come from any thread; the dialog is
 * always touched on the UI thread.
 */
@SuppressWarnings("deprecation")
public final class ProgressDialogUtils {

    private static final Map<Activity, ProgressDialog> DIALOGS = new WeakHashMap<>();

    private ProgressDialogUtils() {
    }

    public static void showMessageById(final Activity activity, final int messageId) {
        if (activity != null) {
            showProgress(activity.getString(messageId), activity);
        }
    }

    /** Shows the message in the activity's progress dialog, opening the dialog when needed. */
    public static void showProgress(final CharSequence message, final Activity activity) {
        if (activity == null) {
            return;
        }
        PackageUtils.runInUIThread(() -> {
            // Checked when the posted work runs, not before posting, since the activity may finish
            // in between.
            if (!ViewUtils.isActivityAlive(activity)) {
                return;
            }
            synchronized (DIALOGS) {
                ProgressDialog dialog = DIALOGS.get(activity);
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setIndeterminate(true);
                    // Back cannot close it; only hideProgress does.
                    dialog.setCancelable(false);
                    DIALOGS.put(activity, dialog);
                }
                dialog.setMessage(message);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public static void hideProgress(final Activity activity) {
        if (activity == null) {
            return;
        }
        PackageUtils.runInUIThread(() -> {
            ProgressDialog dialog;
            synchronized (DIALOGS) {
                // Removed before dismissing, so the next showProgress builds a fresh dialog.
                dialog = DIALOGS.remove(activity);
            }
            // A destroyed activity keeps its dialog undismissed, but the entry is still gone.
            if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        });
    }
}
