/*
 * Wraps a private SharedPreferences file named "GoalTrackingPrefs" and exposes its one boolean
 * setting as a typed field.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Шарнир для доступа к данным настроек
 */
public final class GoalTrackingPrefs extends SharedPreferencesHelper {

	public GoalTrackingPrefs(Context context) {
		super(context.getSharedPreferences("GoalTrackingPrefs", Context.MODE_PRIVATE));
	}

    /**
     * Первый файл добавлен
     */
    public BooleanPrefField firstFileAddedPref() {
        // Stored under the key "firstFileAdded" and read as false until something sets it.
        return booleanField("firstFileAdded", false);
    }

}
