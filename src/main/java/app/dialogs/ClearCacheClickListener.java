/*
 * Handles the clear-cache confirmation: it closes the dialog, starts the cache-clearing service
 * with the "clearCache" action through its generated intent builder, and logs a settings-change
 * analytics event.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsTracker;
import com.lanvilor.services.ClearCacheService_;

public final class ClearCacheClickListener implements DialogInterface.OnClickListener {
    /**
     * Supplies the activity and context used to start the service and to reach the tracker.
     */
    public final ClearCacheDialogFragment fragment;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ClearCacheDialogFragment clearCacheDialogFragment = this.fragment;
        dialogInterface.dismiss();
        FragmentActivity activity = clearCacheDialogFragment.getActivity();
        // The builder takes the fragment's activity, so the fragment must still be attached when
        // the button is pressed.
        ClearCacheService_.ClearCacheServiceIntentBuilder clearCacheServiceIntentBuilder = new ClearCacheService_.ClearCacheServiceIntentBuilder(activity);
        clearCacheServiceIntentBuilder.action("clearCache");
        clearCacheServiceIntentBuilder.start();
        GoogleAnalyticsTracker.getInstance(clearCacheDialogFragment.getContext()).trackAppEvent("Settings", "Change settings - Clear cache");
    }

    public ClearCacheClickListener(ClearCacheDialogFragment clearCacheDialogFragment) {
        this.fragment = clearCacheDialogFragment;
    }
}
