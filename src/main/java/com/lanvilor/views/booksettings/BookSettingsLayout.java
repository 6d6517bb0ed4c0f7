/*
 * Holds the settings panel's widgets and the logic behind them. bindSettings loads the saved text
 * style, brightness mode and level, and volume key choice from settings prefs into the widgets.
 * saveTextStyle, setUseVolumeKeys and the seek bar write user changes back to prefs and report
 * them through the listener. The widget fields stay null until they are looked up, so that lookup
 * must come before bindSettings. Brightness changes reach the window, while text style and volume
 * key changes go out only as broadcasts.
 */
package com.lanvilor.views.booksettings;

import app.async.Threads;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.Log;

public class BookSettingsLayout extends LinearLayoutCompat {

    protected ImageButton normalStyleButton;

    protected ImageButton invertStyleButton;

    protected ImageButton sepiaStyleButton;

    protected CheckBox systemBrightnessSwitch;

    protected AppCompatSeekBar brightnessSeekBar;

    protected AppCompatImageView brightnessLessButton;

    protected AppCompatImageView brightnessMoreButton;

    protected RelativeLayout volumeKeyLayout;

    protected CheckBox volumeKeySwitch;

    /**
     * Set by whoever shows the panel; every use is null-checked and cast to
     * BookSettingsLayoutListener to reach the controller and activity.
     */
    protected BookSettingsListener listener;

    /**
     * One instance is shared, and each click posts a fresh AutoBrightnessTask instead of doing the
     * work inline.
     */
    private final View.OnClickListener autoBrightnessClickListener = new AutoBrightnessClickListener(this);

    static class AutoBrightnessClickListener implements View.OnClickListener {

        final BookSettingsLayout layout;

        AutoBrightnessClickListener(BookSettingsLayout layout) {
            super();

            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            Threads.post(new AutoBrightnessTask(this));
        }
    }

    public BookSettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookSettingsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void bindSettings() {
        updateTextStyleButtons(BookTextStyle.fromInt(PrefsHolder.getSettingsPrefs().bookTextStyle().get()));

        // With no saved choice the system brightness is used, and the seek bar starts at 50.
        systemBrightnessSwitch.setChecked(PrefsHolder.getSettingsPrefs().useSystemBrightness().getOr(true));
        systemBrightnessSwitch.setOnClickListener(autoBrightnessClickListener);

        // The progress is restored before the change listener is attached, so loading it neither
        // unchecks the auto switch nor writes prefs back.
        brightnessSeekBar.setProgress(PrefsHolder.getSettingsPrefs().brightness().getOr(50));
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            // Runs for user drags and for setProgress calls from code alike: any change turns off
            // the auto switch, saves the level and applies it to the window.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // disable auto-switch
                if (systemBrightnessSwitch.isChecked()) {
                    // setChecked does not fire the click listener, so no AutoBrightnessTask is
                    // posted here.
                    systemBrightnessSwitch.setChecked(false);
                    PrefsHolder.getSettingsPrefs().useSystemBrightness().put(false);
                }
                PrefsHolder.getSettingsPrefs().brightness().put(progress);
                if (listener != null) {
                    ((BookSettingsLayoutListener) listener).onBrightnessChanged(progress);
                }
            }
        });

        volumeKeySwitch.setChecked(PrefsHolder.getSettingsPrefs().useVolumeKeys().get());
    }

    protected void saveTextStyle(BookTextStyle style) {
        updateTextStyleButtons(style);
        // Stored as the ordinal, which BookTextStyle.fromInt maps back; INVERT is saved as 1.
        PrefsHolder.getSettingsPrefs().bookTextStyle().put(style.ordinal());
        if (listener != null) {
            BookSettingsLayoutListener layoutListener = (BookSettingsLayoutListener) listener;
            Log.error("com.lanvilor.views.booksettings.c", "onTextStyleChanged: " + style.name());
            layoutListener.controller.broadcastIntent(
                    new Intent("BookSettingsController.SETTINGS_CHANGED")
                            .putExtra("text_style", style.ordinal()));
        }
    }

    protected void setUseVolumeKeys(boolean value) {
        GoogleAnalyticsUtils.getInstance()
                .trackAppEvent("View settings",
                        GoogleAnalyticsUtils.buildOnOffLabel("Volume key", value));
        PrefsHolder.getSettingsPrefs().useVolumeKeys().put(value);
        if (listener != null) {
            BookSettingsLayoutListener layoutListener = (BookSettingsLayoutListener) listener;
            Log.error("com.lanvilor.views.booksettings.c", "onUseVolumeKeyChanged: " + value);
            layoutListener.controller.broadcastIntent(
                    new Intent("BookSettingsController.SETTINGS_CHANGED")
                            .putExtra("use_volume_keys", value));
        }
    }

    protected void updateTextStyleButtons(BookTextStyle style) {
        normalStyleButton.setSelected(style == BookTextStyle.NORMAL);
        invertStyleButton.setSelected(style == BookTextStyle.INVERT);
        sepiaStyleButton.setSelected(style == BookTextStyle.SEPIA);
    }
}
