/*
 * Yes/no confirmation dialog fragment. showConfirmation stores the listener on a new instance,
 * puts the title, message and button texts into the arguments Bundle, and shows it under the tag
 * "confirmationDialog". onCreateDialog builds a non-cancelable AlertDialog from those arguments,
 * with this fragment handling both buttons. onClick calls the listener on the UI thread, and only
 * for the positive button.
 */
package app.dispatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class ConfirmationDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Held only in this field, not in the arguments Bundle, so a fragment recreated by the system
     * has a null listener and clicks then do nothing.
     */
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public static void showConfirmation(FragmentManager fragmentManager, String title, String message, String positiveText, String negativeText, ConfirmListener confirmListener) {
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        confirmationDialog.listener = confirmListener;
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("negative_button_text", negativeText);
        bundle.putString("positive_button_text", positiveText);
        confirmationDialog.setArguments(bundle);
        confirmationDialog.show(fragmentManager, "confirmationDialog");
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // The listener is read and called inside the posted runnable, so it is invoked on the UI
        // thread.
        PackageUtils.runInUIThread(() -> {
            ConfirmListener confirmListener = this.listener;
            // Only the positive button confirms; the negative button and dismissal do nothing.
            if (confirmListener != null && which == DialogInterface.BUTTON_POSITIVE) {
                confirmListener.onConfirm();
            }
        });
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        // Not cancelable, so back or an outside touch cannot dismiss it; the user must pick a
        // button.
        setCancelable(false);
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String negativeText = getArguments().getString("negative_button_text");
        String positiveText = getArguments().getString("positive_button_text");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A missing or empty title becomes an empty string.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        builder.setTitle(title);
        // Empty button texts fall back to the platform's no and yes strings.
        if (TextUtils.isEmpty(negativeText)) {
            negativeText = getString(android.R.string.no);
        }
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = getString(android.R.string.yes);
        }
        builder.setMessage(message).setPositiveButton(positiveText, this).setNegativeButton(negativeText, this);
        return builder.create();
    }
}
