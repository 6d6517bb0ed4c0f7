/*
 * Runs the follow-up work after the system-brightness checkbox is clicked. It reads the checkbox's
 * new state and records it in analytics and settings prefs. If the layout has a listener, it then
 * pushes either -1 or the seek bar's level to BookSettingsLayoutListener.onBrightnessChanged.
 */
package com.lanvilor.views.booksettings;

import app.tasks2.Task;

import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;

public final class AutoBrightnessTask implements Task {

    public final BookSettingsLayout.AutoBrightnessClickListener listener;

    @Override
    public void run() {
        // The listener only carries the layout, and every widget and the settings listener are
        // reached through it.
        BookSettingsLayout.AutoBrightnessClickListener listener = this.listener;
        BookSettingsLayout layout = listener.layout;
        // A CheckBox toggles itself before its click listeners run, so this is already the state
        // the user just chose.
        boolean isChecked = layout.systemBrightnessSwitch.isChecked();
        GoogleAnalyticsUtils.getInstance().trackAppEvent(
                "View settings",
                GoogleAnalyticsUtils.buildOnOffLabel(
                        "Brightness - Auto", isChecked));
        PrefsHolder.getSettingsPrefs().useSystemBrightness().put(isChecked);
        if (layout.listener != null) {
            int brightness = layout.brightnessSeekBar.getProgress();
            BookSettingsListener settingsListener = layout.listener;
            int value;
            // -1 hands the brightness back to the system
            if (isChecked) {
                value = -1;
            } else {
                // Unchecked passes the seek bar's percentage, e.g. progress 40 becomes window
                // brightness 0.4 in setScreenBrightness.
                value = brightness;
            }
            ((BookSettingsLayoutListener) settingsListener).onBrightnessChanged(value);
        }
    }

    @Override
    public void handleError(Throwable error) {
        // Any failure is rethrown wrapped in an unchecked exception rather than swallowed.
        throw new RuntimeException(error);
    }

    @Override
    public final void onBeforeStart() { }

    @Override
    public final void onComplete() { }

    @Override
    public final void onFinished() { }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    public AutoBrightnessTask(BookSettingsLayout.AutoBrightnessClickListener listener) {
        super();

        this.listener = listener;
    }
}
