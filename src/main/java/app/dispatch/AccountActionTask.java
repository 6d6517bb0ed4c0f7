package app.dispatch;

import android.app.Activity;

import app.dialogs.OpenWithDialog;

import com.lanvilor.CloudActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Opens the file through OpenWithDialog, using the fragment manager of the stored CloudActivity.
 */
class AccountActionTask extends PackageUtils.ActivityRunnable {
    final CloudActivity activity;
    final CloudFile account;
    final boolean flag;

    AccountActionTask(CloudActivity cloudActivity, Activity activity, CloudFile accountFile, boolean flag) {
        super(activity);
        this.activity = cloudActivity;
        this.account = accountFile;
        this.flag = flag;
    }

    @Override
    public void run(Activity activity) {
        // Ignores the Activity passed in and uses the one captured at construction.
        OpenWithDialog.openOrShowDialog(this.activity.getSupportFragmentManager(), this.account, this.flag);
    }
}
