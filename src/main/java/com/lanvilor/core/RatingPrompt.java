/*
 * Decides when to ask for an app rating and shows or hides the rating bar to match.
 * shouldShowRating reads the app properties and the rating_* keys in the default
 * SharedPreferences. markRatingDone and markRatingDelayed write the keys it reads.
 */
package com.lanvilor.core;

import android.content.SharedPreferences;
import android.net.Uri;

import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.RatingBarView;

import app.tasks3.DispatchTask;
import animation.BarAnimator.BarListener;

public class RatingPrompt {

    /**
     * Shows the bar with the listener, and returns true, only when show is true, the rating is due
     * and a network is available; otherwise it hides the bar. shouldShowRating runs only when show
     * is true, so only then can it start the clock.
     */
    public static boolean bindRatingBar(RatingBarView ratingBarView, boolean show, BarListener barListener) {
        boolean isNetworkAvailable = ConnectionHelper.isNetworkAvailable(false);
        boolean show2 = show && RatingPromptImpl.obtain(PackageUtils.getAppContext()).shouldShowRating() && isNetworkAvailable;

        if (show2){
            if (ratingBarView != null) {
                ratingBarView.setBarListener(barListener);
                ratingBarView.updateState();
                ViewUtils.setVisible(ratingBarView, true);
            }
        } else {
            ViewUtils.setVisible(ratingBarView, false);
        }
        return show2;
    }

    public void openMarketPage() {
        Uri marketUri = Uri.parse("market://details?id=" + PackageUtils.getPackageName());
        DispatchTask openMarketTask = new DispatchTask(marketUri,9);
        PackageUtils.runInUIThread(openMarketTask);
    }

    public boolean shouldShowRating() {
        boolean shouldShowRating1 = PackageUtils.getAppProperties().ratingEnabled().getOr(false);
        if (!shouldShowRating1) {
            return false;
        }
        SharedPreferences prefs = PackageUtils.getDefaultSharedPreferences();
        long startTime = prefs.getLong("rating_start_time", 0L);
        // The first check made while rating is enabled stores the current time as the start, so
        // the start delay counts from then; an unset ratingEnabled counts as false.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putLong("rating_start_time", startTime);
            prefEditor.apply();
        }
        //Was the rating time > then allowed period ?
        long timeDelta = (System.currentTimeMillis() - startTime);
        long ratingAppPeriod = PackageUtils.getAppProperties().ratingStartDelay().get();
        // The comparison is strict: with a start delay of 3 days, the prompt stays hidden until
        // just past 3 days after the stored start.
        boolean isTimeAllowed = (timeDelta > ratingAppPeriod);
        if (!isTimeAllowed) {
            return false;
        }

        boolean isRatingDone = prefs.getBoolean("rating_done", false);
        if (isRatingDone) {
            return false;
        }

        boolean isRatingDelayed = prefs.getBoolean("rating_delayed", false);
        // After markRatingDelayed, the prompt returns only when more than ratingRepeatDelay has
        // passed since the rating_last_time it stored.
        if (isRatingDelayed) {
            long lastTime = prefs.getLong("rating_last_time", 0L);
            long lastTimeDelta = (System.currentTimeMillis() - lastTime);
            long showingDelta = PackageUtils.getAppProperties().ratingRepeatDelay().get();
            return (lastTimeDelta > showingDelta);
        }
        return true;
    }

    public void markRatingDone() {
        SharedPreferences prefs = PackageUtils.getDefaultSharedPreferences();
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("rating_done", true);
        prefEditor.apply();
    }

    public void markRatingDelayed() {
        SharedPreferences prefs = PackageUtils.getDefaultSharedPreferences();
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("rating_delayed", true);
        prefEditor.putLong("rating_last_time", System.currentTimeMillis());
        prefEditor.apply();
    }
}
