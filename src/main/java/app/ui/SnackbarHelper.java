/*
 * Shows at most one snackbar at a time and dismisses it after a delay, on an outside touch, or on
 * request. Each show first dismisses the current snackbar, stores the new one in the snackbar
 * field, and schedules a delayed task on the UI thread. That task dismisses only if the same
 * snackbar is still current, so a stale timer cannot close a newer snackbar. getSharedInstance
 * returns the app-wide AppSnackbarHelper, which supplies actionTextColor.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.artifex.mupdfdemo.k_2;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {

    /**
     * Package-private so that AppSnackbarHelper can set it; it stays 0 if it is never assigned.
     */
    int actionTextColor;
    private Snackbar snackbar;

    public static synchronized SnackbarHelper getSharedInstance() {
        return AppSnackbarHelper.getInstance(PackageUtils.getAppContext());
    }

    private void show(final Snackbar snackbarItem, long delayMs) {
        dismiss();
        snackbar = snackbarItem;
        snackbar.show();

        Activity activity = ViewUtils.getActivity(snackbar.getView());
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(activity) {
            @Override
            public void run(Activity activity) {
                // This identity check keeps a timer from an older snackbar from dismissing one
                // shown after it.
                if (snackbar == snackbarItem) {
                    SnackbarHelper.this.dismiss();
                }
            }
        }, delayMs);
    }

    public void dismissIfTouchedOutside(MotionEvent event) {
        if (snackbar != null) {
            View snackBarView = snackbar.getView();
            Rect rect = new Rect();

            // getGlobalVisibleRect returns false when the view is not visible, so no dismissal
            // happens then. The raw event coordinates are compared against the view's on-screen
            // rectangle.
            if (snackBarView.getGlobalVisibleRect(rect)
                    && !rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                dismiss();
            }
        }
    }

    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
            // Clearing the field makes later dismiss calls and outside-touch checks do nothing
            // until the next show.
            snackbar = null;
        }
    }

    public void show(View view, String text, int action, long delayMs,
                     final Runnable onUndo, final Runnable onDismiss) {
        // Because the duration is LENGTH_INDEFINITE, only the delayed task, a touch or an explicit
        // dismiss closes the snackbar.
        Snackbar snackbarItem = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE);
        snackbarItem.setActionTextColor(actionTextColor);
        snackbarItem.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                Snackbar snackbar = (Snackbar) transientBottomBar;
                // onDismiss runs whenever this snackbar is dismissed for any reason, and it is
                // posted to the UI thread.
                if (onDismiss != null) {
                    PackageUtils.runInUIThread(onDismiss);
                }
            }
        });

        snackbarItem.setAction(action, new k_2(onUndo, 2));

        show(snackbarItem, delayMs);
    }

    public void showMessage(final View view, final String message, final long delayMs) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            Activity activity = ViewUtils.getActivity(view);
            // The snackbar is created and shown on the UI thread, through a runnable tied to the
            // view's activity.
            PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(activity) {
                @Override
                public void run(Activity activity) {
                    Snackbar snackbarItem = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
                    SnackbarHelper.this.show(snackbarItem, delayMs);
                }
            });
        }
    }

}
