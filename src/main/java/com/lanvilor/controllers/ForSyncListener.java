/*
 * Handles clicks on the floating action menu in sync mode: index 0 uploads files from the device,
 * 1 creates a folder, and 2 uploads from the camera. Each action finds the target folder from the
 * fragment currently shown by the activity and does nothing folder-related when there is none.
 * Both upload actions then dismiss the sync manager's session; folder creation leaves it open.
 */
package com.lanvilor.controllers;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;

import com.lanvilor.CloudActivity;
import com.lanvilor.FolderCreator;
import com.lanvilor.activities.Previewable;
import com.lanvilor.app.SelectLocalFilesActivity;
import com.lanvilor.fragments.FolderFragment;
import com.lanvilor.permissions.PermissionChecker;
import com.lanvilor.pickers.LocalPathPicker;
import com.lanvilor.sync.SyncManager;
import com.lanvilor.sync.SyncManagerFactory;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * The controller to handle click on FAB for sync mode
 */
public class ForSyncListener implements FloatingActionsMenu.b_2 {

    private Activity context;
    /**
     * Created once per listener from the activity and used only to dismiss its session after an
     * upload.
     */
    private SyncManager manager;

    /**
     * Every action needs the activity to be a Previewable showing a FolderFragment. Otherwise
     * the upload and folder steps are skipped.
     */
    public ForSyncListener(Activity context) {
        this.context = context;
        manager = SyncManagerFactory.create((Context) context);
    }

    @Override
    public void onItemClick(int id) {
        // Any index other than 0, 1 or 2 throws, so menu item order must match these cases.
        switch (id) {
            case 0:
                uploadFromDevice();
                break;

            case 1:
                createNewFolder();
                break;

            case 2:
                uploadFromCamera();
                break;

            default:
                throw new IllegalStateException("unknown index for FAB click");
        }
    }

    /**
     * Returns null unless the activity is a Previewable whose current fragment is a
     * FolderFragment.
     */
    private FolderFragment getCurrentFolderContent() {
        if (context instanceof Previewable) {
            Fragment current = ((Previewable) context)
                    .getCurrentFragment();

            if (current instanceof FolderFragment) {
                return (FolderFragment) current;
            }
        }

        return null;
    }

    private void uploadFromDevice() {
        // The picker runs before the folder check, so a path is picked even when no folder is
        // shown.
        final String samplePath = new LocalPathPicker(context).pick().getValue();

        FolderFragment iFolderContent = getCurrentFolderContent();
        if (iFolderContent != null) {
            SelectLocalFilesActivity.start(context, samplePath, iFolderContent.getFolderId(), 1, null);
        }

        // Dismissed whether or not the file selection screen was started.
        manager.getSession().dismiss();
    }

    private void uploadFromCamera() {
        final FolderFragment iFolderContent = getCurrentFolderContent();
        if (iFolderContent != null) {
            // The upload waits for the permission grant. It then casts the activity to
            // CloudActivity, so the activity must be both a Previewable and a CloudActivity.
            PermissionChecker.getInstance().request(new PermissionChecker.PermissionCallback() {
                @Override
                public void onGranted() {
                    ((CloudActivity) context).upload(iFolderContent.getFolderId());
                }
            });
        }

        // Runs right after the permission request is made, without waiting for the grant.
        manager.getSession().dismiss();
    }

    private void createNewFolder() {
        FolderFragment iFolderContent = getCurrentFolderContent();
        if (iFolderContent != null) {
            FolderCreator.create(context, iFolderContent.getFolderId());
        }
    }

}
