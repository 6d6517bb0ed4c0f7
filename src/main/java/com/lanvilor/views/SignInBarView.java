/*
 * Sign-in prompt bar with two actions. dismissLater marks sign-in as delayed on the presenter,
 * while onSignIn stores sign_done and requests the login prompt. Each logs an analytics event
 * under "Sign in bar" and slides the bar out with a 200 ms animation. When the bar changes from
 * GONE to VISIBLE, it schedules an automatic dismissal after the app's signInBarTimeout, which
 * also marks sign-in as delayed. SignInBarView_ assigns presenter.
 */
package com.lanvilor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;

public class SignInBarView extends FrameLayout {

    com.lanvilor.core.SignPrompt presenter;

    private animation.BarAnimator.BarListener listener;

    Button signInButton;

    public SignInBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(21)
    public SignInBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    /**
     * Static so it can serve as the timed callback. It acts only if the bar is VISIBLE when
     * called; otherwise nothing is marked or animated.
     */
    public static void dismissIfVisible(SignInBarView signInBar) {
        if (signInBar.getVisibility() == View.VISIBLE) {
            signInBar.presenter.markSignDelayed();
            signInBar.hide();
        }
    }

    private void hide() {
        animation.BarAnimator.animateBar(this, false, 200, listener);
    }

    /**
     * Used for the close action; it records the delay before logging and hiding.
     */
    void dismissLater() {
        presenter.markSignDelayed();

        String category = "Sign in bar";
        com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils.getInstance().trackAppEvent(category, "Later");

        hide();
    }

    public void setListener(animation.BarAnimator.BarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the listener so the view stops referring to its host after detach; any later hide
        // passes null to animateBar.
        listener = null;
        super.onDetachedFromWindow();
    }

    void onSignIn() {
        // mark sign as done
        SharedPreferences prefs = com.lanvilor.sdk.wrapper.utils.PackageUtils.getDefaultSharedPreferences();
        // The flag is stored before the login prompt is requested below.
        prefs.edit().putBoolean("sign_done", true).apply();

        String category = "Sign in bar";
        String action = "Sign in";
        com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils.getInstance().trackAppEvent(category, action);

        // Runs promptLogin through PackageUtils.runInUIThread rather than calling it directly
        // here.
        PackageUtils.runInUIThread(UserUtils::promptLogin);

        hide();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a GONE to VISIBLE change schedules the timeout. INVISIBLE to VISIBLE, or repeated
        // VISIBLE calls, do not.
        if (getVisibility() == View.GONE && visibility == View.VISIBLE) {
            scheduleDelayChange();
        }

        super.setVisibility(visibility);
    }

    // Hides the bar automatically after the configured timeout
    private void scheduleDelayChange() {
        long delay = PackageUtils.getAppProperties().signInBarTimeout().get();
        // A timeout of zero or less turns auto-dismissal off; for example, 0 leaves the bar up
        // until the user acts.
        if (delay <= 0) {
            return;
        }

        // Goes through dismissIfVisible, so the bar is dismissed only if still VISIBLE when the
        // delay elapses.
        postDelayed(() -> dismissIfVisible(this), delay);
    }
}
