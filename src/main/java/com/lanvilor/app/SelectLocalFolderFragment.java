/*
 * Lets the user pick a local folder in a LocalFilesScreen child placed in
 * select_folder_content_frame, and returns the choice to the calling activity. The intent's
 * extras, folder path and dialog type survive recreation through onSaveInstanceState and decide
 * which buttons show. One click listener serves the cancel, select and always buttons. Cancel
 * finishes with RESULT_CANCELED; the others finish with RESULT_OK and an intent carrying the
 * child's current folder, an action string and the original extras. bindButtons and
 * onActivityCreated both need the three button fields set, and updateWritableState enables the
 * select buttons only for writable folders.
 */
package com.lanvilor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvilor.LocalFilesFragment;
import com.lanvilor.LocalFilesScreen;
import com.lanvilor.NewFolderDialog;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.utils.CommonUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.ViewUtils;

import java.io.File;

import app.preview.Searchable;

public class SelectLocalFolderFragment extends Fragment implements NewFolderDialog.NewFolderDialogListener, Searchable {
    /**
     * Shown only for dialog type 2. A click on it yields action.just_once, since only selectButton
     * maps to action.always.
     */
    Button alwaysButton;
    Button cancelButton;
    /**
     * The complete extras of the launching intent, copied into the result on success.
     */
    private Bundle extras = null;
    private String folderPath;
    private int dialogType = 1;
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel returns RESULT_CANCELED with no data.
            if (v.equals(SelectLocalFolderFragment.this.cancelButton)) {
                SelectLocalFolderFragment.this.getActivity().setResult(Activity.RESULT_CANCELED);
                SelectLocalFolderFragment.this.getActivity().finish();
                return;
            }
            // A non-cancel click needs a child with a non-empty current folder; otherwise nothing
            // happens and the activity stays open.
            LocalFilesFragment sel = SelectLocalFolderFragment.this.getSelectFolderFragment();
            if (sel != null) {
                String path = sel.getCurrentFolder();
                if (!TextUtils.isEmpty(path)) {
                    Intent data = new Intent();
                    data.putExtra("result_folder_path", path);
                    if (v.equals(SelectLocalFolderFragment.this.selectButton)) {
                        data.putExtra("action", "action.always");
                    } else {
                        data.putExtra("action", "action.just_once");
                    }
                    // Merged last, so an incoming extra that shares a key with the result keys
                    // replaces the value set above.
                    if (SelectLocalFolderFragment.this.extras != null) {
                        data.putExtras(SelectLocalFolderFragment.this.extras);
                    }
                    SelectLocalFolderFragment.this.getActivity().setResult(Activity.RESULT_OK, data);
                    SelectLocalFolderFragment.this.getActivity().finish();
                }
            }
        }
    };
    /**
     * Its label depends on the dialog type: select-this-folder for type 1, always for type 2.
     */
    Button selectButton;

    /**
     * Null until the child transaction from onActivityCreated has run, or when the frame holds
     * another fragment type.
     */
    private LocalFilesFragment getSelectFolderFragment() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.select_folder_content_frame);
        if (f instanceof LocalFilesFragment) {
            return (LocalFilesFragment) f;
        }
        return null;
    }

    /**
     * Returning false lets menu item handling continue elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        LocalFilesFragment sel = getSelectFolderFragment();
        if (sel != null) {
            sel.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * These keys must match the ones onActivityCreated reads back on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle("bundle", this.extras);
        outState.putString("folder_path", this.folderPath);
        outState.putInt("dialog_type", this.dialogType);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_select_local_folder, viewGroup, false);
        return view;
    }

    /**
     * Follows the same flow as the file picker: the call is ignored without an activity or a valid
     * name, and navigation follows only a successful createFolder.
     */
    @Override
    public void onFolderNameEntered(String folderName) {
        if (getActivity() != null && CommonUtils.validateFileName(folderName)) {
            LocalFilesFragment sel = getSelectFolderFragment();
            if (sel != null) {
                if (LocalFileUtils.createFolder(sel.getCurrentFolder(), folderName)) {
                    sel.navigateToFolder(LocalFileUtils.getChildPath(sel.getCurrentFolder(), folderName));
                }
            }
        }
    }

    /**
     * Restores from savedInstanceState when present, otherwise from the intent; the dialog type
     * defaults to 1 either way.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            this.extras = intent.getExtras();
            this.folderPath = intent.getStringExtra("folder_path");
            this.dialogType = intent.getIntExtra("dialog_type", 1);
        } else {
            this.extras = savedInstanceState.getBundle("bundle");
            this.folderPath = savedInstanceState.getString("folder_path");
            this.dialogType = savedInstanceState.getInt("dialog_type", 1);
        }
        // Type 1 shows only selectButton, labelled select-this-folder. Type 2 shows both buttons,
        // with selectButton labelled always. Any other type leaves the buttons as inflated.
        switch (this.dialogType) {
            case 1:
                this.alwaysButton.setVisibility(View.GONE);
                this.selectButton.setVisibility(View.VISIBLE);
                this.selectButton.setText(R.string.button_select_this_folder);
                break;
            case 2:
                this.alwaysButton.setVisibility(View.VISIBLE);
                this.selectButton.setVisibility(View.VISIBLE);
                this.selectButton.setText(R.string.button_always);
                break;
        }
        // Unlike the file picker, the child is added only on first creation; after recreation the
        // fragment manager restores it. View type 1 and multiselect type 2 are fixed here.
        if (savedInstanceState == null) {
            FragmentManager fm = getChildFragmentManager();
            Fragment fragment = new LocalFilesScreen.Builder().build();
            Bundle arg = new Bundle();
            arg.putInt("arg_view_type", 1);
            arg.putInt("arg_multiselect_type", 2);
            arg.putString("arg_folder", this.folderPath);
            fragment.setArguments(arg);
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.select_folder_content_frame, fragment, null);
            trans.commit();
        }
    }

    /**
     * Requires all three buttons to be non-null; the single listener tells them apart by identity.
     */
    public void bindButtons() {
        this.cancelButton.setOnClickListener(this.buttonClickListener);
        this.selectButton.setOnClickListener(this.buttonClickListener);
        this.alwaysButton.setOnClickListener(this.buttonClickListener);
    }

    /**
     * Enables both select buttons only when the child's current folder is writable. The read-only
     * toast needs all four conditions: the folder is not writable, itemId is 100, folderPath is
     * non-empty, and that path exists on disk. For example, itemId 100 with an existing read-only
     * folderPath shows the toast, while itemId 0 never does. The existence check uses the starting
     * folderPath, not the child's current folder.
     */
    public void updateWritableState(int itemId) {
        LocalFilesFragment sel = getSelectFolderFragment();
        if (sel != null) {
            boolean isFolderWritable = sel.isWritableFolder(sel.getCurrentFolder());
            this.selectButton.setEnabled(isFolderWritable);
            this.alwaysButton.setEnabled(isFolderWritable);
            if (!isFolderWritable && itemId == 100 && !TextUtils.isEmpty(this.folderPath)) {
                if (new File(this.folderPath).exists()) {
                    ViewUtils.showToast(getString(R.string.read_only_folder), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * When DoubleTapGuard rejects the tap, this reports true without asking the child. Otherwise
     * the child decides, and no child means false.
     */
    @Override
    public boolean isSearchable() {
        if (!DoubleTapGuard.allowFragmentTap(this)) {
            return true;
        }
        Searchable sel = getSelectFolderFragment();
        if (sel != null) {
            return sel.isSearchable();
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LocalFilesFragment sel = getSelectFolderFragment();
        if (sel != null) {
            sel.onCreateOptionsMenu(menu, inflater);
        }
    }
}
