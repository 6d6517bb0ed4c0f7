/*
 * Shows a one-time tutorial after a file reaches the account. registerReceivers installs two local
 * broadcast receivers, one for completed uploads and one for file-added events, and both call
 * tryOpenTutorial. That method sets the tutorialShown flag under a lock and runs openTutorial on a
 * background thread. openTutorial waits until the file is known, stores its source id, starts the
 * tutorial screen from the top activity and unregisters both receivers. The activity clears the
 * stored source id on resume, and on back it removes its fragment unless that fragment reports it
 * is searchable.
 */
package com.lanvilor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.preview.Searchable;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.activities.StubPreviewableActivity;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadStatusReceiver;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class TutorialActivity extends StubPreviewableActivity {
    public static final int DEFAULT_MODE = 0;

    /**
     * Shared by every thread that reaches tryOpenTutorial from either receiver.
     */
    private static final Object tutorialLock = new Object();

    /**
     * Static so the receivers outlive any activity instance; null means the receiver is not
     * registered.
     */
    private static BroadcastReceiver uploadCompletedReceiver;
    private static BroadcastReceiver fileAddedReceiver;

    static void tryOpenTutorial(final String uploadId) {
        Log.d(TutorialActivity.class.getSimpleName(), "tryOpenTutorial");
        // The unlocked read skips the lock once the flag is set. The read repeated under the lock
        // lets only one caller holding the lock set the flag and schedule openTutorial, even when
        // both receivers fire for the same file.
        if (!PackageUtils.getAppProperties().tutorialShown().getOr(false)) {
            synchronized (tutorialLock) {
                if (!PackageUtils.getAppProperties().tutorialShown().getOr(false)) {
                    // The flag is written before openTutorial runs, so the tutorial is not offered
                    // again even if it never starts, for example when no top activity exists.
                    PackageUtils.getAppProperties().tutorialShown().put(true);

                    Log.d(TutorialActivity.class.getSimpleName(),"tryOpenTutorial - OK");
                    PackageUtils.runInBackground(() -> openTutorial(uploadId));
                }
            }
        }
    }

    public static void registerReceivers() {
        Log.d(TutorialActivity.class.getSimpleName(), "registerReceivers");
        // The null checks make repeated calls register each receiver at most once.
        if (uploadCompletedReceiver == null) {
            uploadCompletedReceiver = new UploadCompletedReceiver();
            PackageUtils.getLocalBroadcastManager().registerReceiver(uploadCompletedReceiver, UploadStatusReceiver.createFilter());
        }
        if (fileAddedReceiver == null) {
            fileAddedReceiver = new FileAddedReceiver();
            PackageUtils.getLocalBroadcastManager().registerReceiver(fileAddedReceiver, new IntentFilter("file_added_to_account"));
        }
    }

    public static void openTutorial(final String sourceId) {
        // Wait until the file is known locally
        while (FileProcessor.findBySourceId(sourceId) == null) {
            PackageUtils.sleep(1000L);
        }

        PackageUtils.getAppProperties().tutorialSourceId().put(sourceId);
        ComponentActivity activity = BaseActivity.getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, TutorialActivity_.class);
            intent.putExtra("source_id", sourceId);
            // Request code 300 is sent both as an extra and as the startActivityForResult code.
            intent.putExtra("request_code", 300);
            activity.startActivityForResult(intent, 300);
            GoogleAnalyticsUtils.getInstance().trackAppEvent("Add files to search", "View");
        }

        Log.d(TutorialActivity.class.getSimpleName(), "unregisterReceivers");
        // The receivers are removed even when no top activity was found, so no further events
        // reach tryOpenTutorial until registerReceivers runs again.
        if (uploadCompletedReceiver != null) {
            PackageUtils.getLocalBroadcastManager().unregisterReceiver(uploadCompletedReceiver);
            uploadCompletedReceiver = null;
        }
        if (fileAddedReceiver != null) {
            PackageUtils.getLocalBroadcastManager().unregisterReceiver(fileAddedReceiver);
            fileAddedReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored source id is cleared each time the tutorial screen resumes.
        PackageUtils.getAppProperties().tutorialSourceId().put(null);
    }

    @Override
    public void onBackPressed() {
        // Back presses that DoubleTapGuard rejects are dropped without any effect.
        if (!DoubleTapGuard.allowActivityTap(this)) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null) {
            // A searchable fragment consumes back completely: nothing is removed and the activity
            // stays open.
            if ((fragment instanceof Searchable) && ((Searchable)fragment).isSearchable()) {
                return;
            }
            // The fragment is removed and the transaction is executed at once, so the default back
            // handling that follows sees it gone. commitAllowingStateLoss avoids the exception a
            // normal commit throws after the state is saved.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();

            getSupportFragmentManager().executePendingTransactions();
        }
        super.onBackPressed();
    }

    private static class UploadCompletedReceiver extends UploadStatusReceiver {

        @Override
        protected void onStatusChanged(UploadInfo uploadInfo) {
            // Only the COMPLETED status triggers the tutorial; every other status change is
            // ignored.
            if (uploadInfo.getStatus() == UploadInfo.UploadStatus.COMPLETED){
                final String uploadId = uploadInfo.getUploadId();
                tryOpenTutorial(uploadId);
            }
        }
    }

    private static class FileAddedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String itemId = intent.getStringExtra("new_id");
            // An empty or missing new_id extra is ignored.
            if (!TextUtils.isEmpty(itemId)) {
                tryOpenTutorial(itemId);
            }
        }
    }
}
