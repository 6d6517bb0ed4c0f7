/*
 * Name-input dialog whose submitName hands the trimmed text to the hosting activity, which must
 * implement NameInputListener, then hides the dialog.
 */
package com.lanvilor.download;

import dialog.InputDialog;

import android.app.Activity;
import android.view.View;

public class NewNameDialog extends InputDialog {

    public interface NameInputListener {
        void onUserNewNameInputed(String name);
    }

    public static void submitName(Activity activity, NewNameDialog dialog, View view) {

        try {
            NameInputListener listener = (NameInputListener) activity;
            listener.onUserNewNameInputed(dialog.nameInput.getText().toString().trim());
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onUserNewNameInputed");
        }

        dialog.alertDialog.hide();
    }

}
