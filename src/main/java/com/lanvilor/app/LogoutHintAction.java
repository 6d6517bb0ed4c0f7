/*
 * Runnable that, when run with an activity, shows the logout hint string as a message by resource
 * id through ProgressDialogUtils.
 */
package com.lanvilor.app;

import android.app.Activity;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ProgressDialogUtils;

class LogoutHintAction extends PackageUtils.ActivityRunnable {
    LogoutHintAction(SettingsActivityFragment fragment, Activity activity) {
        super(activity);
    }

    @Override
    public void run(Activity activity) {
        ProgressDialogUtils.showMessageById(activity, R.string.logout_hint);
    }
}
