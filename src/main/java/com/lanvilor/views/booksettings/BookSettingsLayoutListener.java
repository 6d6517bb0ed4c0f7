/*
 * Carries the controller, activity and layout that the panel's handlers need, and applies
 * brightness changes. The level goes to the activity window first and then out as a
 * settings-changed broadcast with a "brightness" extra.
 */
package com.lanvilor.views.booksettings;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.utils.Log;

class BookSettingsLayoutListener implements BookSettingsListener {

    final BookSettingsController controller;
    final FragmentActivity activity;
    final BookSettingsLayout layout;

    BookSettingsLayoutListener(BookSettingsController controller, FragmentActivity activity,
                               BookSettingsLayout layout) {
        this.controller = controller;
        this.activity = activity;
        this.layout = layout;
    }

    public void onBrightnessChanged(int value) {
        Log.error("com.lanvilor.views.booksettings.c", "onBrightnessChanged: value=" + value);
        // A value of 40 sets the window brightness to 0.4.
        BookDisplayUtils.setScreenBrightness(activity, value);
        controller.broadcastIntent(
                new Intent("BookSettingsController.SETTINGS_CHANGED")
                        .putExtra("brightness", value));
    }
}
