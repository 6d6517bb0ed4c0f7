package com.artifex.mupdfdemo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.lanvilor.syncadapter.SyncService;

/**
 * The project's merged dialog-button lambdas (an R8 lambda group standing in a library package):
 * kind selects the body, target and view are the captured objects.
 */
public final class FolderPasswordListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object view;
    public final int kind;

    public FolderPasswordListener(Object target, Object view, int kind) {
        this.target = target;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            // OK of the password-protected folder dialog: its arguments are the sync request that
            // was refused. The typed password is kept for the request's folder id in the
            // "folder_passwords" preferences (the access-denied handler sends it from there), and
            // the request is sent again.
            case 1: {
                DialogFragment fragment = (DialogFragment) target;
                Bundle request = fragment.getArguments();
                String password = ((EditText) view).getText().toString();
                if (request != null) {
                    fragment.requireContext().getApplicationContext()
                            .getSharedPreferences("folder_passwords", Context.MODE_PRIVATE)
                            .edit().putString(request.getString("id"), password).apply();
                    SyncService.requestSyncBundle(request);
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
