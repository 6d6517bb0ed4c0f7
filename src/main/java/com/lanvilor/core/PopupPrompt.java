/*
 * Decides whether a popup may be shown, using the app properties and a timestamp in the default
 * SharedPreferences, and can record a show time under its own key.
 */
package com.lanvilor.core;

import android.content.SharedPreferences;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class PopupPrompt {

    public static PopupPrompt getInstance(){
        return PopupPromptImpl.obtain(PackageUtils.getAppContext());
    }

    public boolean isPopupEnabled() {
        boolean enabled = PackageUtils.getAppProperties().popupEnabled().get();
        return enabled;
    }

    public boolean shouldShowPopup() {

        SharedPreferences prefs = PackageUtils.getDefaultSharedPreferences();

        // A disabled popup, or a true before_showing_first flag, rules the popup out before any
        // time check.
        if(!isPopupEnabled() || prefs.getBoolean("before_showing_first", false))
            return false;

        //Was the last showing time > then period ?
        long showingTime = prefs.getLong("showing_popup_last_time", -1);
        // With no stored time the read gives -1 and the method returns false. Otherwise it returns
        // true only past popupRepeatDelay: a delay of 60,000 ms with 90,000 ms elapsed gives true.
        if (showingTime >= 0){
            boolean isTimeAllowed = false;

            long timeDelta = (System.currentTimeMillis() - showingTime);
            long showingAppPeriod = PackageUtils.getAppProperties().popupRepeatDelay().get();
            isTimeAllowed = (timeDelta > showingAppPeriod);

            return isTimeAllowed;

        }
        return false;
    }

    public void markPopupShown() {
        SharedPreferences prefs = PackageUtils.getDefaultSharedPreferences();
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong("showing_last_time", System.currentTimeMillis());
        prefEditor.apply();
    }
}
