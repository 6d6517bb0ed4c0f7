package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog asking for one line of text. The OK button runs the given click listener and leaves
 * closing the dialog to it; Cancel just closes.
 */
public class InputDialog {
    public EditText nameInput;
    public AlertDialog alertDialog;

    /**
     * text is the initial content of the input, selected so that typing replaces it.
     */
    public AlertDialog createDialog(Activity activity, String title, String text, final View.OnClickListener okListener) {
        nameInput = new EditText(activity);
        nameInput.setSingleLine();
        nameInput.setText(text);
        nameInput.selectAll();
        alertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(nameInput)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Set here rather than through the builder, so that the listener decides whether
                // the dialog closes.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okListener);
            }
        });
        return alertDialog;
    }

    public String getInputText() {
        return nameInput != null ? nameInput.getText().toString() : null;
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
