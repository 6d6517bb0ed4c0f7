/*
 * Asks once whether abusive content is allowed and applies the answer: confirm enables it, while
 * the cancel button and cancelling the dialog both disable it. Each path goes through
 * setReportingEnabled. A static flag keeps showIfNeeded from opening a second copy while one is
 * attached.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.UserUtils;

public class AbusiveDialogFragment extends DialogFragment {
    /**
     * Process-wide flag: set by showIfNeeded and onAttach and cleared in onDetach, so showIfNeeded
     * puts up at most one dialog at a time.
     */
    private static boolean shown;

    public static void onEnableClick(AbusiveDialogFragment abusiveDialogFragment, DialogInterface dialogInterface, int which) {
        abusiveDialogFragment.setReportingEnabled(true);
    }

    public static void onDisableClick(AbusiveDialogFragment abusiveDialogFragment, DialogInterface dialogInterface, int which) {
        abusiveDialogFragment.setReportingEnabled(false);
    }

    /**
     * Keeps the stored user preference and the API compression flag in step by giving both the
     * same value.
     */
    private void setReportingEnabled(boolean enabled) {
        UserUtils.setAllowAbusiveContent(enabled);
        Api.getInstance().setCompression(enabled);
    }

    public static void showIfNeeded(FragmentManager fragmentManager) {
        if (!shown) {
            // Shows the AbusiveDialog subclass, with its class name as the fragment tag; the flag
            // is set right away, so a second call before attachment does nothing.
            new AbusiveDialog().show(fragmentManager, AbusiveDialog.class.getName());
            shown = true;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        shown = true;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.abusive_dialog_title);
        builder.setMessage(R.string.abusive_dialog_content);
        builder.setPositiveButton(R.string.abusive_dialog_confirm, (dialogInterface, which) -> onEnableClick(this, dialogInterface, which));
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> onDisableClick(this, dialogInterface, which));
        builder.setOnCancelListener(dialogInterface -> setReportingEnabled(false));
        return builder.create();
    }

    @Override // androidx.fragment.app.DialogFragment
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        setReportingEnabled(false);
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onDetach() {
        // Cleared on detach so that showIfNeeded can show the dialog again once this one is gone.
        shown = false;
        super.onDetach();
    }
}
