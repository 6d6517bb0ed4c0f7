/*
 * Hosts a LocalFilesScreen child in select_files_content_frame, configures it from the launching
 * intent's extras, and forwards menus, search checks and new-folder requests to it. Cancel tracks
 * an analytics event and finishes the activity. Done tracks an event, forwards the upload menu
 * action to the child and, when items are selected, schedules follow-up tasks with PackageUtils.
 * Between onResume and onPause the fragment is on the event bus, where action mode events drive
 * the done button's enabled state. Child lookups return null until the child's add transaction has
 * run, and the forwarding methods then do nothing.
 */
package com.lanvilor.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvilor.LocalFilesFragment;
import com.lanvilor.LocalFilesScreen;
import com.lanvilor.NewFolderDialog;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.CommonUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import bus.ActionModeStateEvent;
import events.BusProvider;
import app.preview.Searchable;

public class SelectLocalFilesFragment extends Fragment implements NewFolderDialog.NewFolderDialogListener, Searchable {
    /**
     * Read from the dialog_type extra with a default of 1. It picks the child view type in
     * onActivityCreated and decides whether contentView is shown.
     */
    protected int dialogType = 1;
    protected String folderId;
    /**
     * JSON for a GoogleAnalyticsUtils.EventInfo; when it is null or empty, trackSelectEvent sends
     * nothing.
     */
    protected String intentAction = null;
    /**
     * Read from the open_feed extra; when true, a Done with a selection also schedules
     * RefreshCloudActivityTask.
     */
    protected boolean openFeed = false;
    /**
     * Made visible only for dialog types 1, 2 and 4.
     */
    public View contentView;
    public Button doneButton;
    public Button secondaryButton;
    private String folderPath = null;

    /**
     * Tracking runs first, so the Done event is reported even when no child is present. The upload
     * starts by passing menu_upload to the child's onActionItemClicked.
     */
    public static void onDoneClicked(final SelectLocalFilesFragment selectLocalFilesFragment, View v) {
        selectLocalFilesFragment.trackSelectEvent("Select file - Done");
        LocalFilesFragment sel = selectLocalFilesFragment.getSelectFilesFragment();
        if (sel != null) {
            sel.onActionItemClicked(R.id.menu_upload);
            // Follow-up tasks run only when something was selected for upload
            if (sel.getSelectedItems() != null && !sel.getSelectedItems().isEmpty()) {
                if (selectLocalFilesFragment.openFeed) {
                    // Registered only when open_feed was set, and before the upload.status task.
                    PackageUtils.runOnReceivedOnce(null, "new_activity", new RefreshCloudActivityTask(selectLocalFilesFragment));
                }
                PackageUtils.runOnReceivedOnce(null, "upload.status", new UploadCompletedTask(selectLocalFilesFragment));
            }
        }
    }

    /**
     * Tracks the Cancel label, then finishes the host activity; getActivity must be non-null, or
     * this throws a NullPointerException.
     */
    public static void onCancelClicked(SelectLocalFilesFragment selectLocalFilesFragment, View v) {
        selectLocalFilesFragment.trackSelectEvent("Select file - Cancel");
        selectLocalFilesFragment.getActivity().finish();
    }

    /**
     * Returns the child only when the fragment in the frame is a LocalFilesFragment, and null
     * otherwise. It is also null before the transaction from onActivityCreated has executed, since
     * commit is asynchronous.
     */
    private LocalFilesFragment getSelectFilesFragment() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.select_files_content_frame);
        if (f instanceof LocalFilesFragment) {
            return (LocalFilesFragment) f;
        }
        return null;
    }

    /**
     * Unregistering before the superclass call mirrors the registration in onResume. ActionModeEvent is
     * only delivered between the two.
     */
    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Lets the child adjust the host menu; with no child yet, the menu is left unchanged.
        LocalFilesFragment sel = getSelectFilesFragment();
        if (sel != null) {
            sel.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    /**
     * Does nothing without an activity or with an invalid name. The folder is created inside the
     * child's current folder, and the child navigates into it only when createFolder reports
     * success.
     */
    @Override
    public void onFolderNameEntered(String folderName) {
        if (getActivity() != null && CommonUtils.validateFileName(folderName)) {
            LocalFilesFragment sel = getSelectFilesFragment();
            if (sel != null) {
                if (LocalFileUtils.createFolder(sel.getCurrentFolder(), folderName)) {
                    sel.navigateToFolder(LocalFileUtils.getChildPath(sel.getCurrentFolder(), folderName));
                }
            }
        }
    }

    public void refreshSelection() {
        getSelectFilesFragment();
    }

    /**
     * doneButton must already be bound when the first event arrives. Its enabled state simply
     * follows event.started.
     */
    @Subscribe
    public void onActionModeStateChanged(ActionModeStateEvent event) {
        this.doneButton.setEnabled(event.started);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean showContent = true;
        // Extras are read only on first creation; on recreation these fields keep their declared
        // defaults.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            this.folderPath = intent.getStringExtra("folder_path");
            this.folderId = intent.getStringExtra("folder_id");
            this.dialogType = intent.getIntExtra("dialog_type", 1);
            this.intentAction = intent.getStringExtra("intent_action");
            this.openFeed = intent.getBooleanExtra("open_feed", false);
        }
        // A child restored by the fragment manager is reused, so arguments are built only when the
        // frame is empty. Dialog type 1 gives view type 0, type 4 gives 4, and any other value
        // gives 2. Type 3 also sets avatars only with multiselect type 1, and every other type
        // gets multiselect type 2. For example, dialog type 3 yields view type 2, avatars only and
        // multiselect 1.
        if (getSelectFilesFragment() == null) {
            Bundle arg = new Bundle();
            switch (this.dialogType) {
                case 1:
                    arg.putInt("arg_view_type", 0);
                    break;
                case 4:
                    arg.putInt("arg_view_type", 4);
                    break;
                default:
                    arg.putInt("arg_view_type", 2);
                    break;
            }
            if (this.dialogType == 3) {
                arg.putBoolean("arg_avatars_only", true);
                arg.putInt("arg_multiselect_type", 1);
            } else {
                arg.putInt("arg_multiselect_type", 2);
            }
            arg.putString("arg_folder", this.folderPath);
            FragmentManager fm = getChildFragmentManager();
            Fragment fragment = new LocalFilesScreen.Builder().build();
            fragment.setArguments(arg);
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.select_files_content_frame, fragment, null);
            trans.commit();
        }
        // Only dialog types 1, 2 and 4 show the content; type 3 or any other value hides it.
        if (!(this.dialogType == 1 || this.dialogType == 4 || this.dialogType == 2)) {
            showContent = false;
        }
        ViewUtils.setVisible(this.contentView, showContent);
    }

    /**
     * Parses intentAction on every call and sends the event only when the parsed labels contain
     * this exact label, returning true when it was sent. Malformed JSON makes Gson throw rather
     * than return false.
     */
    protected boolean trackSelectEvent(String label) {
        if (!TextUtils.isEmpty(this.intentAction)) {
            GoogleAnalyticsUtils.EventInfo ei = ConvertUtils.getGson().fromJson(this.intentAction, GoogleAnalyticsUtils.EventInfo.class);
            if (ei != null && ArrayUtils.arrayContains(ei.labels, label)) {
                GoogleAnalyticsUtils.getInstance().sendEvent(ei.tracker, "Event", ei.category, label);
                return true;
            }
        }
        return false;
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
        Searchable sel = getSelectFilesFragment();
        if (sel != null) {
            return sel.isSearchable();
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LocalFilesFragment sel = getSelectFilesFragment();
        if (sel != null) {
            sel.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * Only inflates the layout; the child fragment is added later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_select_local_files, viewGroup, false);
        return view;
    }
}
