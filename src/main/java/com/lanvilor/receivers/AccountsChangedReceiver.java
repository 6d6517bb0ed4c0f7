/*
 * Reacts to an accounts-changed broadcast by deciding whether the current sync session has to be
 * torn down. Three triggers are read from UserUtils, AccountAuthenticator and the intent. When any
 * of them fires, pending syncs for the content authority are cancelled on an account that
 * UserUtils returns or creates, and a ResumeTask is posted to the main thread. Every broadcast
 * ends with a log line of the inputs, whether or not anything was done.
 */
package com.lanvilor.receivers;

import app.dispatch.ResumeTask;

import app.async.Threads;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;

public class AccountsChangedReceiver extends BroadcastReceiver {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean skipRemove = UserUtils.isUpdating();
        final Account activeAccount = AccountAuthenticator.getActiveAccount();
        // The relogin check runs only when an active account exists, so UserUtils never receives a
        // null account here.
        final boolean isAccountReloginRequired = activeAccount != null
            && UserUtils.isReloginRequired(activeAccount);
        final boolean isReloginIntent = intent != null
            && intent.getBooleanExtra("relogin", false);

        // && binds tighter than ||, so the first trigger is a missing account while no update is
        // running. For example, no account during an update (skipRemove true) cancels nothing
        // unless the intent carries relogin=true.
        if (activeAccount == null && !skipRemove || isAccountReloginRequired || isReloginIntent) {

            int beforeCancel = SyncService.defaultFlags;
            final Account account = UserUtils.getOrCreateAccount();

            ContentResolver.cancelSync(account, CloudContract.AUTHORITY);
            Log.e("SyncService", "Clear all request from SyncAdapter");

            Threads.postToMain(new ResumeTask(this, 2));
        }

        Log.e("AccountsChangedReceiver",
            "SkipRemove=" + skipRemove
                + "; ReloginAcc=" + isAccountReloginRequired
                + "; ReloginIntent=" + isReloginIntent
                + "; " + (activeAccount != null ? activeAccount.toString() : "no account")
                + "; " + (intent != null ? intent.toString() : "no intent")
        );
    }
}
