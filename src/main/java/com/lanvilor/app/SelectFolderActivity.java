/*
 * Lets the user choose a cloud folder as the target of a copy or move, a download, an
 * add-to-account action or a plain folder pick. onCreate reads the dialog type and flags from the
 * launch extras, or from saved state on recreation, and that type decides which buttons show,
 * their labels and which of them get the shared click listener. On confirm, the listener asks the
 * FileListFragment in the content frame for its current folder and builds a result intent with the
 * folder id, an action string, a path and the original extras, then finishes. The static helpers
 * run the download rename flow through this activity's fields: bindRenameButton stores fileName,
 * onRenameConfirmed sets renamed, and a later confirm from search starts the rename task. updateUI
 * enables the buttons from the folder's key.
 */
package com.lanvilor.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import background.RenameFileRunnable;
import dialog.InputDialog;
import dispatch.RenameDialog;
import app.preview.Searchable;
import app.tasks3.DispatchTask;
import text.TextFormatter;

import com.lanvilor.FileListFragment;
import com.lanvilor.NewFolderDialog;
import com.lanvilor.SelectedItems;
import com.lanvilor.activities.StubPreviewableActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.core.AccountInfo;
import com.lanvilor.logic.ActionRunnable;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ToolbarWithActionMode;

/**
 * Select folder activity
 */
public class SelectFolderActivity extends StubPreviewableActivity implements SyncStatusObserver,
        NewFolderDialog.NewFolderDialogListener {
    public static final int DEFAULT_VALUE = 0;

    private Button cancelButton;
    private Button moveButton;
    private Button copyButton;

    private LinearLayout renameLayout;

    private LinearLayout actionLayout;

    private Toolbar toolbar;

    /**
     * Original launch extras. onSaveInstanceState keeps them under "bundle" so a recreated
     * activity still has them. The confirm path copies them into the result intent, and the
     * download code reads "selected_items" from them.
     */
    private Bundle extras = null;

    /**
     * When true, the move button stays disabled both in onCreate for COPY_MOVE and in every
     * updateUI pass.
     */
    private boolean copyOnly = false;

    /**
     * Selected from search screen
     */
    private boolean fromSearch = false;

    /**
     * Starting folder for COPY_MOVE, read from the "folder_id" key of whichever bundle onCreate
     * reads. An empty value makes showFolderContent fall back to UserUtils.getPackageData().
     */
    private String folderId;

    /**
     * Set only by onRenameConfirmed. The confirm handler checks it so that no rename task runs if
     * the user never renamed.
     */
    private boolean renamed;

    /**
     * The integer codes travel through bundles under "dialog_type". fromInt scans values() for a
     * matching code and returns UNKNOWN when none matches, so fromInt(7) gives UNKNOWN rather than
     * throwing.
     */
    public enum SelectDialogType {
        UNKNOWN(0), 
        SELECT_FOLDER(1),
        COPY_MOVE(2), DOWNLOAD(3), ADD_TO_ACCOUNT(4);

        int val;

        SelectDialogType(int val) {
            this.val = val;
        }

        public static SelectDialogType fromInt(int value) {
            for (SelectDialogType lut : SelectDialogType.values()) {
                if (lut.val == value) {
                    return lut;
                }
            }
            return UNKNOWN;
        }

        public int toInt() {
            return val;
        }
    }

    /**
     * Remains UNKNOWN until onCreate resolves it. The button setup, the click results, the
     * analytics labels and showFolderContent all switch on it.
     */
    private SelectDialogType dialogType = SelectDialogType.UNKNOWN;

    /**
     * File name shown in the download row. bindRenameButton fills it from the file,
     * onRenameConfirmed replaces it with the dialog input, and renameFileById writes it back to
     * the file.
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_folder);
        setTitle(" ");

        int viewState = ViewUtils.DEFAULT_STATE;
        setFinishOnTouchOutside(true);

        ToolbarWithActionMode toolbarWithActionMode = ((ToolbarWithActionMode) findViewById(R.id.toolbarWithActionMode));

        Bundle b = null;
        // On first launch the values come from the intent extras. On recreation they come straight
        // from the saved state, because onSaveInstanceState wrote the flags at top level and
        // nested the original extras under "bundle".
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            extras = b;
        } else {
            extras = savedInstanceState.getBundle("bundle");
            b = savedInstanceState;
        }
        if (b != null) {
            copyOnly = b.getBoolean("copy_only", false);
            fromSearch = b.getBoolean("from_search", false);
            folderId = b.getString("folder_id");
            // A missing "dialog_type" defaults to SELECT_FOLDER, not UNKNOWN.
            dialogType = SelectDialogType.fromInt(b.getInt("dialog_type", SelectDialogType.SELECT_FOLDER.toInt()));
        } else {
            // Nothing can be set up without these values, so a launch with no extras fails here
            // instead of later.
            throw new IllegalStateException("Empty incoming extras");
        }

        renameLayout = (LinearLayout) findViewById(R.id.renameLayout);

        // The rename row belongs only to the download flow. Every other type hides it.
        switch (dialogType) {
            case DOWNLOAD:
                ViewUtils.visibleView(renameLayout, true);   
                break;
            case SELECT_FOLDER:
            case ADD_TO_ACCOUNT:
            case COPY_MOVE:
            default:
                ViewUtils.visibleView(renameLayout, false);
                break;
        }

        actionLayout = (LinearLayout) findViewById(R.id.select_folder_action_layout);
        ViewUtils.visibleView(actionLayout, true);
        ViewUtils.visibleView((FrameLayout)findViewById(R.id.select_folder_shadow_line), true);
        
        // Only cancel and copy get the listener here. Move gets it below only when it can be used,
        // in COPY_MOVE without copyOnly and in DOWNLOAD; otherwise it is hidden or disabled and
        // never reaches the click handler.
        cancelButton = (Button) findViewById(R.id.select_folder_btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        moveButton = (Button) findViewById(R.id.select_folder_btn_move);
        copyButton = (Button) findViewById(R.id.select_folder_btn_copy);
        copyButton.setOnClickListener(clickListener);

        switch (dialogType) {
            case SELECT_FOLDER:
                ViewUtils.setTextViewText(copyButton, R.string.button_ok);
                ViewUtils.visibleView(moveButton, false);
                break;
            case COPY_MOVE:
                ViewUtils.setTextViewText(copyButton, R.string.context_menu_copy);
                ViewUtils.setTextViewText(moveButton, R.string.context_menu_move);
                if(copyOnly) {
                    moveButton.setEnabled(false);
                } else {
                    moveButton.setEnabled(true);
                    moveButton.setOnClickListener(clickListener);
                }
                break;
            case DOWNLOAD:
                toolbarWithActionMode.setToolbarLayout(R.layout.action_bar_with_subtitles_dialogs);
                
                ViewUtils.setTextViewText(copyButton, R.string.button_always);
                ViewUtils.setTextViewText(moveButton, R.string.button_just_once);
                moveButton.setEnabled(true);
                moveButton.setOnClickListener(clickListener);

                // The file row is prepared only for exactly one selected item. It shows a
                // placeholder thumbnail, then a background ActionRunnable is given that item's id
                // and the row.
                SelectedItems selectedItems = extras.getParcelable("selected_items");
                if (selectedItems != null && selectedItems.size() == 1) {
                    LinearLayout addedFileItem = (LinearLayout) this.findViewById(R.id.addedFileItem);
                    ImageView imageView = (ImageView) findViewById(R.id.thumbnailImageView);
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.file_placeholder);
                    }
                    
                    String id = selectedItems.getFileSourceIds().iterator().next();
                    PackageUtils.runInBackground(new ActionRunnable(this, id, addedFileItem, 2));

                }
                break;
            case ADD_TO_ACCOUNT:
                ViewUtils.setTextViewText(copyButton, R.string.context_menu_add_to_account);
                ViewUtils.visibleView(moveButton, false);
                break;
            case UNKNOWN:
            default:
                break;
        }
        
        toolbar = toolbarWithActionMode.getToolbar();
        setSupportActionBar(toolbar);

        // Runs only on first creation, so rotating the device does not start this task again.
        if (savedInstanceState == null) {
            PackageUtils.runInBackground(new DispatchTask(this, 5));
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Builds the analytics screen label. For example, COPY_MOVE gives joinLabels("Select folder",
     * "Copy/Move"), while SELECT_FOLDER and UNKNOWN keep plain "Select folder".
     */
    private String getAnalyticsScreenName() {
        String result = "Select folder";
        switch (dialogType) {
            case COPY_MOVE:
                result = GoogleAnalyticsUtils.joinLabels(result, "Copy/Move");
                break;
            case ADD_TO_ACCOUNT:
                result = GoogleAnalyticsUtils.joinLabels(result, "Add to account");
                break;
            case DOWNLOAD:
                result = GoogleAnalyticsUtils.joinLabels(result, "Download");
                break;
            case SELECT_FOLDER:
            default:
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // Drawables of the buttons and layouts are released before super.onDestroy tears the views
        // down.
        ViewUtils.resetDrawables(cancelButton);
        ViewUtils.resetDrawables(copyButton);
        ViewUtils.resetDrawables(moveButton);
        ViewUtils.resetDrawables(renameLayout);
        ViewUtils.resetDrawables(actionLayout);
        
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home arrow is routed through onBackPressed, so it gets the same double-tap
        // guard and search check as the hardware back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // New folder is only tracked here; super still handles the item.
        if (itemId == R.id.newFolder) {
            GoogleAnalyticsUtils.getInstance().trackAppEvent(getAnalyticsScreenName(), "New folder");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match what onCreate reads back when savedInstanceState is non-null.
        outState.putBundle("bundle", extras);
        outState.putBoolean("copy_only", copyOnly);
        outState.putBoolean("from_search", fromSearch);
        outState.putInt("dialog_type", dialogType.toInt());
    }

    /**
     * Returns null when the content frame is empty or holds another fragment type. Every caller
     * treats null as nothing to do.
     */
    private FileListFragment getFolderFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.select_folder_content_frame);

        if (f instanceof FileListFragment) {
            return (FileListFragment) f;
        }

        return null;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {

            // Cancel returns RESULT_CANCELED with no data and skips the fragment lookup.
            if (ViewUtils.isSameView(v, cancelButton)) {
                setResult(RESULT_CANCELED);

                GoogleAnalyticsUtils.getInstance().trackAppEvent(getAnalyticsScreenName(), "Cancel");

                finish();
                return;
            }
            
            FileListFragment fileListFragment = getFolderFragment();
            
            AccountInfo accountInfo = null;
            if (fileListFragment != null) {
                accountInfo = fileListFragment.getPlaceholder();
            }

            // If no fragment or folder is available, a copy or move click does nothing and the
            // activity stays open.
            if (accountInfo != null) {
                String action = "";

                Intent selectedIntent = new Intent();

                // The folder id is added for every dialog type, even UNKNOWN, which adds no
                // action.
                selectedIntent.putExtra("select.folder.folder_id", accountInfo.getSourceId());
                String trackerLabel = null;

                switch (dialogType) {
                    case COPY_MOVE:
                        trackerLabel = ViewUtils.isSameView(v, moveButton) ? "Move"
                                : "Copy";
                        action = ViewUtils.isSameView(v, moveButton) ? "select.folder.action.move"
                                : "select.folder.action.copy";
                        selectedIntent.putExtra("select.folder.action", action);
                        selectedIntent.putExtra("result_folder_path", accountInfo.getUrl());
                        break;
                    // Saves the chosen folder under "add_to_account_folder_id", which
                    // showFolderContent reads as the next starting folder. Because the move button
                    // is hidden in this mode, only the "Always" branch can be reached here.
                    case ADD_TO_ACCOUNT:
                        PackageUtils.getDefaultSharedPreferences().edit()
                                .putString("add_to_account_folder_id", accountInfo.getSourceId())
                                .apply();
                        trackerLabel = ViewUtils.isSameView(v, moveButton) ? "Just once"
                                : "Always";
                        action = ViewUtils.isSameView(v, moveButton) ? "action.just_once" : "action.always";
                        selectedIntent.putExtra("select.folder.action", action);
                        selectedIntent.putExtra("result_folder_path", accountInfo.getUrl());
                        break;
                    // Same as ADD_TO_ACCOUNT, except that here both buttons are live, so "Just
                    // once" is reachable through the move button.
                    case DOWNLOAD:
                        PackageUtils.getDefaultSharedPreferences().edit()
                                .putString("add_to_account_folder_id", accountInfo.getSourceId())
                                .apply();
                        trackerLabel = ViewUtils.isSameView(v, moveButton) ? "Just once"
                                : "Always";
                        action = ViewUtils.isSameView(v, moveButton) ? "action.just_once" : "action.always";
                        selectedIntent.putExtra("select.folder.action", action);
                        selectedIntent.putExtra("result_folder_path", accountInfo.getUrl());
                        break;
                    case SELECT_FOLDER:
                        trackerLabel = "OK";
                        action = "select.folder.action.ok";
                        selectedIntent.putExtra("select.folder.action", action);
                        // Only SELECT_FOLDER reports a local path resolved from the source id; the
                        // other types report the folder URL.
                        selectedIntent.putExtra("result_folder_path", FileProcessor.resolveLocalPath(accountInfo.getSourceId(), false));
                        break;
                    case UNKNOWN:
                    default:
                        break;
                }

                if (!TextUtils.isEmpty(trackerLabel)) {
                    GoogleAnalyticsUtils.getInstance().trackAppEvent(getAnalyticsScreenName(), trackerLabel);
                }
                // The extras are added last, so the caller gets its own keys back, such as
                // "selected_items". Any extra sharing a key with the result entries above replaces
                // that entry.
                if (extras != null) {
                    selectedIntent.putExtras(extras);    
                }

                // The rename is applied only for a selection made from search after the user
                // confirmed a new name. The background task starts before the result is set and
                // the activity finishes.
                if (fromSearch && renamed) {
                    runSelectedItemTask(SelectFolderActivity.this);
                }
                setResult(RESULT_OK, selectedIntent);
                finish();
            }
        }
    };
    
    /**
     * Opens the rename dialog prefilled with the current fileName, with the name TextView and the
     * dialog handed to the confirm listener.
     */
    public static void showRenameDialog(SelectFolderActivity activity, TextView textView, View v) {
        GoogleAnalyticsUtils.getInstance().trackAppEvent(activity.getAnalyticsScreenName(), "Rename");
        InputDialog inputDialogShower = new RenameDialog();
        inputDialogShower.createDialog(activity, activity.getString(R.string.file_new_name), activity.fileName,
                new MultiArgClickListener(activity, inputDialogShower, textView, 0)).show();
    }

    /**
     * Looks the file up by source id, applies the pending fileName and syncs that single file. A
     * missing file throws rather than silently skipping the rename.
     */
    public static void renameFileById(SelectFolderActivity activity, String id) {
        CloudFile file = FileProcessor.findBySourceIdScoped(id, true);
        if (file != null) {
            file.setName(activity.fileName);
            FileProcessor.syncFiles(new CloudFile[]{file}, true, false, false, false);
        } else {
            throw new IllegalStateException(TextFormatter.concat("Cannot find file in search table; id=", id));
        }
    }

    /**
     * Called with the loaded file. It caches the file's name, shows it, wires the rename button
     * and only then makes the file row visible.
     */
    public static void bindRenameButton(SelectFolderActivity activity, CloudFile file, LinearLayout addedFileItem) {
        activity.fileName = file.getName();
        TextView fileNameTextView = (TextView) activity.findViewById(R.id.extra1TextView);
        ViewUtils.setTextViewText(fileNameTextView, activity.fileName);
        TextView renameButton = (TextView) activity.findViewById(R.id.rename_btn);
        if (renameButton != null) {
            renameButton.setOnClickListener(new DispatchClickListener(activity, fileNameTextView, 0));
        }
        ViewUtils.visibleView(addedFileItem, true);
    }

    /**
     * Requires extras to be non-null. Like onCreate, it acts only when exactly one item is
     * selected and passes that item's id to RenameFileRunnable.
     */
    static void runSelectedItemTask(SelectFolderActivity activity) {
        SelectedItems selectedItems = activity.extras.getParcelable("selected_items");
        if (selectedItems != null && selectedItems.size() == 1) {

            String id = selectedItems.getFileSourceIds().iterator().next();
            PackageUtils.runInBackground(new RenameFileRunnable(activity, id, 3));

        }
    }

    /**
     * Only updates the local state and the label. The file itself is renamed later, when the user
     * confirms a folder and fromSearch is set.
     */
    public static void onRenameConfirmed(SelectFolderActivity activity, RenameDialog inputDialogShower,
            TextView originalFileNameTextView, View v) {
        activity.renamed = true;
        activity.fileName = inputDialogShower.getInputText();
        ViewUtils.setTextViewText(originalFileNameTextView, activity.fileName);
        inputDialogShower.dismiss();
    }

    /**
     * Chooses the starting folder and source value. COPY_MOVE uses folderId, or getPackageData()
     * when that is empty. ADD_TO_ACCOUNT and DOWNLOAD use the saved preference, falling back to
     * "my_account" when the item is missing or its status is not "normal". For example, a DOWNLOAD
     * from search whose saved folder has another status gets source 3 and "my_account".
     */
    public static void showFolderContent(SelectFolderActivity activity) {
        String selectedFolderId = activity.folderId;
        int source = 2;
        switch (activity.dialogType) {
            case COPY_MOVE: 
                if (TextUtils.isEmpty(activity.folderId)) {
                    selectedFolderId = UserUtils.getPackageData();
                } else {
                    selectedFolderId = activity.folderId;
                }
                break;
            case ADD_TO_ACCOUNT:
            case DOWNLOAD: 
                if (activity.fromSearch) {
                    source = 3;
                }

                SharedPreferences sharedPref = PackageUtils.getDefaultSharedPreferences();
                selectedFolderId =
                        sharedPref.getString("add_to_account_folder_id", 
                                UserUtils.getPackageData());

                CloudItem defaultFolder = CloudItemRepository.getItemBySourceId(selectedFolderId, false);
                if (defaultFolder == null || !defaultFolder.getStatus().equals("normal")) {
                    selectedFolderId = "my_account";
                }
        
                break;
            case SELECT_FOLDER: 
            case UNKNOWN:
            default:
                source = 3;
                break;
        }
        // The fragment is shown through a task run on the UI thread, with the chosen source and
        // folder.
        PackageUtils.runInUIThread(new ShowFolderFragmentTask(activity, activity,
                source, selectedFolderId));
    }

    @Override
    public void onFolderNameEntered(String name) {
        FileListFragment fileListFragment = getFolderFragment();

        if (fileListFragment != null) {
            // The folder name from NewFolderDialog is handed to the current list fragment, if one
            // exists.
            fileListFragment.onFolderNameEntered(name);
        }
    }

    public SelectDialogType getDialogType() {
        return dialogType;
    }

    @Override
    public void clearSelection() {
        // Clearing the selection only re-evaluates the button states.
        updateUI();
    }

    @Override
    public void onBackPressed() {
        // The guard drops rapid repeated taps. While the list fragment is in search mode, back is
        // consumed and the activity stays open.
        if (DoubleTapGuard.allowActivityTap(this)) {

            Searchable fragment = getFolderFragment();

            if (fragment == null || !fragment.isSearchable()) {

                super.onBackPressed();
            }
            // if currently searching - skip this back-press
        }
    }

    @Override
    public void onStatusChanged(int which) {
    }

    @Override
    public void updateUI() {
        // Buttons start disabled. Keys 4 and 5 need an avatar URL equal to "write" in any case,
        // keys 3 and 6 always enable, and other keys disable. For example, key 5 with "WRITE"
        // enables copy, and move too unless copyOnly is set.
        boolean enable = false;
        FileListFragment fileListFragment = getFolderFragment();
        AccountInfo accountInfo = null;
        if (fileListFragment != null) {
            accountInfo = fileListFragment.getPlaceholder();
            if (accountInfo != null) {
                switch (accountInfo.getKey()) {
                    case 4:
                    case 5:
                        enable = "write".equalsIgnoreCase(accountInfo.getAvatarUrl());
                        break;
                    case 3:
                        enable = true;
                        break;
                    case 6:
                        enable = true;
                        break;
                    default:
                        break;
                }
            }

            // With no fragment, the buttons keep their current state.
            copyButton.setEnabled(enable);
            moveButton.setEnabled(enable && !copyOnly);
        }
    }
}
