/*
 * Stateless check, shared as one instance, that registers the tutorial receivers on the UI thread
 * when the app root folder exists and is empty. It stops with a log line in three cases: there is
 * no root folder id, the first-file alert was already shown, or the root folder can't be found. A
 * non-empty root is only logged.
 */
package com.lanvilor.app;

import android.text.TextUtils;
import android.util.Log;

import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;

import text.StringBuilders;

public final class TutorialRootCheckRunnable implements Runnable {
    /**
     * Holds no state, so the single instance can be reused.
     */
    public static final TutorialRootCheckRunnable INSTANCE = new TutorialRootCheckRunnable();

    private TutorialRootCheckRunnable() {
    }

    @Override
    public final void run() {
        int mode = TutorialActivity.DEFAULT_MODE;
        if (TextUtils.isEmpty(UserUtils.getPackageData())) {
            Log.d("TutorialActivity", "appRootFolderId == null");
        } else if (PackageUtils.getAppProperties().alertFirstFileWasShown().getOr(Boolean.FALSE)) {
            Log.d("TutorialActivity", "alertFirstFileWasShown");
        } else {
            CloudItem rootFolder = CloudItemRepository.getItemBySourceId(UserUtils.getPackageData(), false);
            if (rootFolder == null) {
                Log.w("TutorialActivity", "Root folder not found");
                return;
            } else if (rootFolder.getNumFiles() == 0 && rootFolder.getNumChildren() == 0) {
                PackageUtils.runInUIThread(TutorialActivity::registerReceivers);
                return;
            } else {
                String folder = String.valueOf(rootFolder);
                String subFolders = StringBuilders.create(" numSubFolders: ").append(rootFolder.getNumChildren()).toString();
                Log.d("TutorialActivity", "rootFolder: " + folder + subFolders + " numFiles: " + rootFolder.getNumFiles());
            }
        }
    }
}
