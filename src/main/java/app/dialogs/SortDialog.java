/*
 * Shows a single-choice list of sort orders, preselected with the "sort_mode" preference. Picking
 * an entry runs a SortModeSaveTask, which stores the index and then calls applyAndDismiss on the
 * main thread. applyAndDismiss reloads loader 0 of the LibraryFragment behind the listener and
 * closes the dialog. showDialog builds an UpdateDialogHost and casts it to SortDialog to attach
 * the listener. SortOrderListener declares no methods; applyAndDismiss expects it to be a
 * CallbackAdapter whose target is a LibraryFragment.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import app.model.CallbackAdapter;
import app.preview.LibraryFragment;

/**
 * The type Sort dialog.
 */
public class SortDialog extends DialogFragment {

    /**
     * The constant DEFAULT_SORT_MODE.
     */
    public static final int DEFAULT_SORT_MODE = 0;
    /**
     * When null, applyAndDismiss only closes the dialog and reloads nothing.
     */
    private SortDialog.SortOrderListener listener;
    private int sortMode;

    /**
     * Show dialog.
     *
     * @param fm the fm
     * @param listener notified once a sort mode is saved
     */
    public static void showDialog(FragmentManager fm, SortOrderListener listener) {
        UpdateDialogHost dialog = new UpdateDialogHost();
        dialog.setArguments(new Bundle());
        ((SortDialog) dialog).listener = listener;
        dialog.show(fm, UpdateDialogHost.class.getName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read on attach so onCreateDialog can preselect it. With no stored value the first entry,
        // index 0, is checked.
        sortMode = PreferenceManager.getDefaultSharedPreferences(PackageUtils.getAppContext()).getInt("sort_mode", DEFAULT_SORT_MODE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.sort_order_title);

            // The index of the tapped entry in sort_order_items is exactly what gets saved as the
            // sort mode.
            builder.setSingleChoiceItems(R.array.sort_order_items, sortMode,
                    (dialog, which) -> new SortModeSaveTask(this, which).safeExecute());

            return builder.create();
        }
    }

    public static void applyAndDismiss(SortDialog dialog) {
        SortOrderListener listener = dialog.listener;
        if (listener != null) {
            // reload the list so the new sort order is applied
            LibraryFragment fragment = (LibraryFragment) ((CallbackAdapter) listener).target;
            Bundle args = fragment.getArguments();
            LoaderManager loaderManager = LoaderManager.getInstance(fragment);
            // Starts loader 0 if the fragment has none yet. Otherwise it restarts it, so the data
            // is loaded again under the new sort mode.
            if (loaderManager.getLoader(0) == null) {
                loaderManager.initLoader(0, args, fragment);
            } else {
                loaderManager.restartLoader(0, args, fragment);
            }
        }
        dialog.getDialog().dismiss();
    }

    public static interface SortOrderListener {
    }
}
