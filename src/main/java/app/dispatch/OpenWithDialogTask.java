/*
 * The plain Activity goes to the ActivityRunnable superclass. run ignores the Activity it receives
 * and always takes the fragment manager from the CloudActivity stored in this.activity.
 */
package app.dispatch;

import android.app.Activity;

import app.dialogs.OpenWithDialog;

import com.lanvilor.CloudActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Opens the file through OpenWithDialog, using the fragment manager of the stored CloudActivity.
 */
class OpenWithDialogTask extends PackageUtils.ActivityRunnable {
    final CloudActivity activity;
    final CloudFile file;
    /**
     * Passed unchanged to OpenWithDialog.openOrShowDialog together with the file.
     */
    final boolean excludeCurrentApp;

    OpenWithDialogTask(CloudActivity cloudActivity, Activity activity, CloudFile file, boolean excludeCurrentApp) {
        super(activity);
        this.activity = cloudActivity;
        this.file = file;
        this.excludeCurrentApp = excludeCurrentApp;
    }

    @Override
    public void run(Activity activity) {
        OpenWithDialog.openOrShowDialog(this.activity.getSupportFragmentManager(), this.file, this.excludeCurrentApp);
    }
}
