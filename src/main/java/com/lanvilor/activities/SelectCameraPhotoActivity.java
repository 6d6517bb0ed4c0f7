/*
 * Hosts a selection fragment for camera photos and routes back presses, menu items, action modes
 * and the folder id to it. It is started for a result, with the target folder id in the intent.
 * The fragment in R.id.fragment is looked up on every call rather than cached, so each call
 * reaches the current fragment and falls back to default handling when there is none.
 */
package com.lanvilor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.view.ActionMode;
import android.view.MenuItem;

import com.lanvilor.app.R;
import com.lanvilor.fragments.BaseSelectFragment;
import com.lanvilor.fragments.SelectableFragment;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.upload.FolderIdProvider;
import com.lanvilor.views.ToolbarWithActionMode;

public class SelectCameraPhotoActivity extends StubPreviewableActivity implements FolderIdProvider {

    private ToolbarWithActionMode toolbarWithActionMode;

    public static void start(Activity activity, String folderId) {
        Intent intent = new Intent(activity, SelectCameraPhotoActivity.class);
        intent.putExtra("folder_id", folderId);
        intent.putExtra("dialog_type", 2);
        // The caller receives the outcome in onActivityResult under request code 202.
        activity.startActivityForResult(intent, 202);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_camera_photo);
        ViewUtils.setupActivity(this);
        toolbarWithActionMode = (ToolbarWithActionMode) findViewById(R.id.toolbarWithActionMode);
        // The layout may lack this view; in that case no support action bar is set.
        if (toolbarWithActionMode != null) {
            setSupportActionBar(toolbarWithActionMode.getToolbar());
        }
    }

    //Возвращаем экшенмод, прикрепленный к тулбару.
    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        // Delegated to the custom toolbar view, which starts and owns the action mode.
        return toolbarWithActionMode.startSupportActionMode(callback);
    }

    //Возвращает BaseSelectFragment, если таковой имеется.
    private BaseSelectFragment getContentFragment() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

        return (fragment != null && fragment instanceof BaseSelectFragment)
                ? (BaseSelectFragment) fragment : null;
    }

    @Override
    public final String getFolderId() {
        BaseSelectFragment fragment = getContentFragment();
        // Null when no BaseSelectFragment is present.
        return (fragment != null) ? fragment.getFolderId() : null;
    }

    @Override
    public void onBackPressed() {
        if (ViewUtils.isActivityAlive(this)) {
            BaseSelectFragment fragment = getContentFragment();
            if (fragment != null) {
                // The fragment first gets the chance to consume back; only if it declines is it
                // removed.
                if (((SelectableFragment) fragment).handleBackPressed()) return;
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                // Runs the removal synchronously, so the fragment is gone before the default back
                // handling runs.
                getSupportFragmentManager().executePendingTransactions();
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The activity's own handling runs only when there is no fragment or the fragment returns
        // false.
        Fragment content = getContentFragment();
        // сначала пробуем обработать событие через фрагмент
        return (content != null && content.onOptionsItemSelected(menuItem)) || super.onOptionsItemSelected
                (menuItem);
    }
}
