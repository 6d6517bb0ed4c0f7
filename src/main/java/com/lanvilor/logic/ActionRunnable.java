/*
 * Packs three UI actions into one Runnable chosen by kind, holding its inputs in untyped fields
 * that each branch casts back. Kind 0 decides how to trash a selection. If hasLocalFiles(items,
 * true) is true, it posts a kind 1 runnable to the UI thread, which shows the keep-or-delete
 * dialog. Otherwise it moves the items to trash off the UI thread. Any other kind looks up a
 * CloudFile by source id and, when one is found, binds the rename button on the UI thread.
 */
package com.lanvilor.logic;

import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.actions.TrashHelper;
import app.async.BoundCallback;
import app.dialogs.KeepFileDialogFragment;

import com.lanvilor.SelectedItems;
import com.lanvilor.app.R;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.Objects;

public final class ActionRunnable implements Runnable {
    /**
     * 0 is the trash check, 1 is the keep-or-delete dialog, and any other value is the
     * rename-button binding. target, payload and host must match the types that branch casts them
     * to.
     */
    public final int kind;

    public final Object target;
    public final Object payload;
    public final Object host;

    public ActionRunnable(final Object target, final Object payload, final Object host, final int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.host = host;
    }

    /**
     * Always builds the dialog action, kind 1.
     */
    public ActionRunnable(final ContentsLogic owner, final FragmentActivity activity, final SelectedItems items) {
        kind = 1;
        target = owner;
        host = activity;
        payload = items;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final ContentsLogic logic = (ContentsLogic) target;
                final SelectedItems selectedItems = (SelectedItems) payload;
                final FragmentActivity activity = (FragmentActivity) host;
                if (logic.trashHelper.hasLocalFiles(selectedItems, true)) {
                    PackageUtils.runInUIThread(new ActionRunnable(logic, activity, selectedItems));
                } else {
                    // The first check found no local files, so this second call decides the local
                    // flag passed to moveToTrash.
                    final boolean local = logic.trashHelper.hasLocalFiles(selectedItems, false);
                    final TrashHelper trashHelper = logic.trashHelper;
                    // Throws on this thread if no trash helper is set, before any work is posted.
                    Objects.requireNonNull(trashHelper);
                    PackageUtils.runInNotUIThread(() -> TrashHelper.moveToTrash(trashHelper, local, selectedItems));
                }
            }
            break;
            case 1: {
                ContentsLogic owner = (ContentsLogic) target;
                FragmentActivity activity = (FragmentActivity) host;
                SelectedItems selectedItems = (SelectedItems) payload;
                // Sends the dialog's answer to a BoundCallback holding the owner and the same
                // selection.
                KeepFileDialogFragment.showDialog(activity.getSupportFragmentManager(),
                        PackageUtils.getAppContext().getString(R.string.dialog_keep_or_delete_title),
                        PackageUtils.getAppContext().getString(R.string.dialog_keep_or_delete_message),
                        PackageUtils.getAppContext().getString(R.string.dialog_button_keep),
                        PackageUtils.getAppContext().getString(R.string.dialog_button_remove),
                        PackageUtils.getAppContext().getString(R.string.dialog_keep_or_delete_checkbox),
                        new BoundCallback(owner, selectedItems));
            }
            break;
            default: {
                SelectFolderActivity selectFolderActivity = (SelectFolderActivity) target;
                String sourceId = (String) payload;
                LinearLayout extraViewsContainer = (LinearLayout) host;
                int defaultValue = SelectFolderActivity.DEFAULT_VALUE;
                // Returns null when nothing matches, and then the button is left unbound.
                final CloudFile cloudFile = FileProcessor.findBySourceIdScoped(sourceId, true);
                if (cloudFile != null) {
                    PackageUtils.runInUIThread(() -> SelectFolderActivity.bindRenameButton(selectFolderActivity, cloudFile, extraViewsContainer));
                }
            }
            break;
        }
    }
}
