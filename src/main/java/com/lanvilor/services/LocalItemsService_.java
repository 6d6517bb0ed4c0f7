/*
 * Sends intents to makeItemsLocal based on their action. Two actions are handled, one with a
 * status string taken from the extras and one without. Intents with a null value, a missing Bundle
 * or any other action are ignored.
 */
package com.lanvilor.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.lanvilor.SelectedItems;

@Deprecated
@SuppressLint("Registered")
public final class LocalItemsService_ extends LocalItemsService {

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        // Passing null here makes file records take the default status "normal".
        if ("makeItemsLocal".equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                makeItemsLocal(
                        ((SelectedItems) extras.getParcelable("selectedItems")), null
                );
                // Returning here stops the first action from also being checked against the second
                // action name.
                return;
            }
        }
        if ("makeItemsLocalWithStatus".equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                makeItemsLocal(
                        ((SelectedItems) extras.getParcelable("selectedItems")),
                        extras.getString("newStatus")
                );
            }
        }
    }
}
