/*
 * Completes BookSettingsLayout with view binding. Construction registers this view with its own
 * OnViewChangedNotifier, and the first onFinishInflate triggers onViewChanged. onViewChanged looks
 * up every widget by id, wires click handlers for the brightness step buttons, the three style
 * buttons and the volume key row and checkbox, then calls bindSettings. Because bindSettings runs
 * last, saved state is loaded only once the widgets exist. The step buttons change brightness by 5
 * within 0 to 100, move the seek bar, uncheck the auto switch and broadcast the new level.
 */
package com.lanvilor.views.booksettings;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.Log;

public final class BookSettingsLayout_ extends BookSettingsLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the one-time binding, so a second onFinishInflate does not look up views or run
     * bindSettings again.
     */
    private boolean viewInitialized = false;

    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    public BookSettingsLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Swaps in this view's notifier so the registration below lands on lifecycleHelper, then
        // restores the previous notifier so any outer registration carries on where it left off.
        final OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
    }

    public BookSettingsLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
    }

    /**
     * Lets the annotations API look up child views through this view.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!viewInitialized) {
            viewInitialized = true;
            // Calls onViewChanged below with this view as the source.
            lifecycleHelper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Ids come from the inflated layout; a view that is not found is left null and gets no click
     * handler.
     */
    @Override
    public void onViewChanged(HasViews v) {
        normalStyleButton = v.internalFindViewById(R.id.btn_font_normal);
        invertStyleButton = v.internalFindViewById(R.id.btn_font_invert);
        sepiaStyleButton = v.internalFindViewById(R.id.btn_font_sepia);
        systemBrightnessSwitch = v.internalFindViewById(R.id.switch_use_system_brightness);
        brightnessSeekBar = v.internalFindViewById(R.id.seekbar_brightness);
        brightnessLessButton = v.internalFindViewById(R.id.btn_brightness_less);
        brightnessMoreButton = v.internalFindViewById(R.id.btn_brightness_more);
        volumeKeyLayout = v.internalFindViewById(R.id.layout_use_volume_key);
        volumeKeySwitch = v.internalFindViewById(R.id.switch_use_volume_key);
        View view_brightness_less = brightnessLessButton;
        if (view_brightness_less!= null) {
            view_brightness_less.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reads the panel's listener at click time, so clicks made before one is
                    // assigned do nothing.
                    BookSettingsListener settingsListener = listener;
                    if (settingsListener != null) {
                        int progress = brightnessSeekBar.getProgress();
                        BookSettingsLayoutListener layoutListener = (BookSettingsLayoutListener) settingsListener;
                        Log.error("com.lanvilor.views.booksettings.c", "onBrightnessLess");
                        // Steps down by 5 and clamps at 0, e.g. progress 12 gives 7 and progress 3
                        // gives 0.
                        int brightness = Math.max(0, progress - 5);
                        if (brightness > 0) {
                            BookDisplayUtils.setScreenBrightness(layoutListener.activity, brightness);
                        }
                        BookSettingsLayout layout = layoutListener.layout;
                        if (brightness != -1) {
                            // When the value changes, setProgress fires the seek bar's change
                            // listener, which saves the level to prefs and applies it again
                            // through onBrightnessChanged; setChecked posts no AutoBrightnessTask,
                            // since that is tied to clicks.
                            layout.brightnessSeekBar.setProgress(brightness);
                            layout.systemBrightnessSwitch.setChecked(false);
                        }
                        // The broadcast carries the clamped level, e.g. 7.
                        layoutListener.controller.broadcastIntent(
                                new Intent("BookSettingsController.SETTINGS_CHANGED")
                                        .putExtra("brightness", brightness));
                    }
                }
            });
        }
        View view_brightness_more = brightnessMoreButton;
        if (view_brightness_more!= null) {
            view_brightness_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BookSettingsListener settingsListener = listener;
                    if (settingsListener != null) {
                        int progress = brightnessSeekBar.getProgress();
                        BookSettingsLayoutListener layoutListener = (BookSettingsLayoutListener) settingsListener;
                        Log.error("com.lanvilor.views.booksettings.c", "onBrightnessMore");
                        // Steps up by 5 and clamps at 100, e.g. progress 97 gives 100.
                        int brightness = Math.min(100, progress + 5);
                        if (brightness < 100) {
                            BookDisplayUtils.setScreenBrightness(layoutListener.activity, brightness);
                        }
                        BookSettingsLayout layout = layoutListener.layout;
                        if (brightness != -1) {
                            layout.brightnessSeekBar.setProgress(brightness);
                            layout.systemBrightnessSwitch.setChecked(false);
                        }
                        layoutListener.controller.broadcastIntent(
                                new Intent("BookSettingsController.SETTINGS_CHANGED")
                                        .putExtra("brightness", brightness));
                    }
                }
            });
        }
        View view_normalStyleButton = normalStyleButton;
        if (view_normalStyleButton!= null) {
            view_normalStyleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each style button logs its own analytics label, then saveTextStyle updates
                    // the selection, prefs and broadcast.
                    GoogleAnalyticsUtils.getInstance().trackAppEvent("View settings", "Color - Light");
                    saveTextStyle(BookTextStyle.NORMAL);
                }
            });
        }
        View view_invertStyleButton = invertStyleButton;
        if (view_invertStyleButton!= null) {
            view_invertStyleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GoogleAnalyticsUtils.getInstance().trackAppEvent("View settings", "Color - Dark");
                    saveTextStyle(BookTextStyle.INVERT);
                }
            });
        }
        View view_sepiaStyleButton = sepiaStyleButton;
        if (view_sepiaStyleButton!= null) {
            view_sepiaStyleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GoogleAnalyticsUtils.getInstance().trackAppEvent("View settings", "Color - Sepia");
                    saveTextStyle(BookTextStyle.SEPIA);
                }
            });
        }
        View view_volumeKeyLayout = volumeKeyLayout;
        if (view_volumeKeyLayout!= null) {
            view_volumeKeyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The row is not a checkbox, so the switch is toggled by hand before the new
                    // state is saved.
                    volumeKeySwitch.setChecked(!volumeKeySwitch.isChecked());
                    setUseVolumeKeys(volumeKeySwitch.isChecked());
                }
            });
        }
        View view_volumeKeySwitch = volumeKeySwitch;
        if (view_volumeKeySwitch!= null) {
            view_volumeKeySwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A CheckBox has already toggled by the time its click listener runs, so this
                    // saves the new state.
                    setUseVolumeKeys(volumeKeySwitch.isChecked());
                }
            });
        }
        // Runs after all lookups so bindSettings finds its widgets in place.
        bindSettings();
    }
}
