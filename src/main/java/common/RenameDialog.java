package common;

import android.app.Activity;
import android.text.TextUtils;

import com.lanvilor.logic.ContentsLogic;

import dialog.InputDialog;

/**
 * Asks for a new name of a file or folder and hands a changed, non-empty name to
 * ContentsLogic.renameItem.
 */
public final class RenameDialog extends InputDialog {

    public static void show(Activity activity, String title, final String oldName, final boolean isFile,
                            final boolean isSharedFile, final String parentId, final String sourceId) {
        final RenameDialog dialog = new RenameDialog();
        dialog.createDialog(activity, title, oldName, v -> {
            String newName = dialog.getInputText().trim();
            if (!TextUtils.isEmpty(newName) && !newName.equals(oldName)) {
                ContentsLogic.getInstance().renameItem(sourceId, newName, isFile, isSharedFile, parentId, oldName);
            }
            dialog.dismiss();
        }).show();
    }
}
