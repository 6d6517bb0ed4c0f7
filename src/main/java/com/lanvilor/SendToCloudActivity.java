package com.lanvilor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.app.R;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;

/**
 * Forwards shared content to the folder picker, passes the result to ContentsLogic, then closes.
 */
public class SendToCloudActivity extends FragmentActivity {

    /**
     * The flag is static and shared by all instances. Once set, later starts such as an onResume
     * after rotation open no second picker until a result arrives or the activity finishes.
     */
    private static boolean intentHandled;

    private void startSelectFolder() {
        final Intent intent = getIntent();
        if (intent != null && !intentHandled) {
            intentHandled = true;

            final Intent dropboxIntent = new Intent(this, SelectFolderActivity.class);
            dropboxIntent.putExtra("from_search", true);
            dropboxIntent.putExtra("intent_action", intent.getAction());
            // Both the multiple-stream list and the single-stream extra are copied, and whichever
            // the sender did not supply is null.
            dropboxIntent.putParcelableArrayListExtra("file_list", getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            dropboxIntent.putExtra("file_path", (Parcelable) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
            dropboxIntent.putExtra("dialog_type", SelectFolderActivity.SelectDialogType.ADD_TO_ACCOUNT.toInt());

            startActivityForResult(dropboxIntent, 103);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Reset before handling so the next share can open the picker. The activity finishes after
        // any result, including a cancel.
        intentHandled = false;
        ContentsLogic.getInstance().onActivityResult(this, requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing inside onCreate skips onResume, so no picker opens when the user is logged
        // out.
        if (!UserUtils.isLoggedIn()) {
            PackageUtils.runInUIThread(UserUtils::promptLogin);
            finish();
            return;
        }

        final FrameLayout mainContent = new FrameLayout(this);
        mainContent.setId(R.id.container);
        setContentView(mainContent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSelectFolder();
    }

    @Override
    protected void onDestroy() {
        // Finished before the picker's result arrives (a logout), the next share opens the
        // picker again; a rotation keeps the flag.
        if (isFinishing()) {
            intentHandled = false;
        }
        super.onDestroy();
    }

    void startSelectFolderIfAllowed() {
        if (!UserUtils.isLoggedIn()) {
            finish();
        } else {
            startSelectFolder();
        }
    }
}
