package dispatch;

import dialog.InputDialog;

/**
 * The input dialog asking for a file's new name in the folder picker.
 */
public class RenameDialog extends InputDialog {
}
