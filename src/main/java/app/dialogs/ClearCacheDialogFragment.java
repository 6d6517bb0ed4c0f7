/*
 * Confirms clearing the cache with a two-button alert.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lanvilor.app.R;

public class ClearCacheDialogFragment extends DialogFragment {
    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The "no" label sits in the positive slot and only dismisses; the "yes" label sits in the
        // negative slot and starts the clear through ClearCacheClickListener.
        builder.setTitle(R.string.confirmation_clear_cache_dialog_title).setMessage(R.string.confirmation_clear_cache_dialog_message).setPositiveButton(android.R.string.no, DismissClickListener.instance).setNegativeButton(android.R.string.yes, new ClearCacheClickListener(this));
        return builder.create();
    }
}
