/*
 * Settings screen for sync, passcode, notification, cache, download folder, connection and
 * keep-files options. loadSettings copies stored values into the private fields. setupViews then
 * pushes those fields and other stored preferences into the views and wires the click handlers, so
 * loadSettings has to run first or the fields keep their false and null defaults. Toggle rows flip
 * a checkbox and usually store the new value at once, while choices made in other screens or
 * dialogs come back through the on...Result methods, which store them and refresh the labels.
 * While resumed, the fragment listens on the event bus for cache clears, and on stop it queues
 * cache trimming.
 */
package com.lanvilor.app;

import dispatch.FragmentCallbacks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import app.preview.SecondaryFragment;

import com.andexert.library.RippleView;
import com.artifex.mupdfdemo.A_2;
import com.artifex.mupdfdemo.ActionClickListener;
import com.lanvilor.ViewClickListener;
import com.lanvilor.cache.CacheUtils;
import com.lanvilor.cache.FileCache;
import com.lanvilor.client.SourceItem;
import com.lanvilor.dialogs.DialogDataPlan;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.prefs.SharedPreferencesWrapper;
import com.lanvilor.sdk.client.LoadConnectionType;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.Config;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.ChangeSizeCacheView;
import com.lanvilor.views.rangebar.RangeBar;
import com.squareup.otto.Subscribe;

import app.api.DownloadUtils;
import app.async.Threads;
import app.dialogs.ClearCacheDialogFragment;
import app.dispatch.ConfirmationDialog;
import events.BusProvider;
import events.CacheClearedEvent;
import settings.AppSettings;
import tasks.CacheLimitTask;

public class ChangeSettingsFragment extends SecondaryFragment implements FragmentCallbacks {

    public static final int STATE = 0;

    /**
     * Each code is used both as the dialog id given to DialogDataPlan.newInstance and as the
     * target request code, so the upload and download dialogs carry different codes.
     */
    private static final int DIALOG_DOWNLOAD_CONNECTION = 2;
    private static final int DIALOG_UPLOAD_CONNECTION = 1;

    TextView autoSyncText;
    RippleView autoSyncRipple;
    AppCompatCheckBox autoSyncCheckBox;
    TextView passcodeStatusText;
    RippleView passcodeRipple;
    SwitchCompat passcodeSwitch;
    RippleView syncRipple;
    TextView syncStatusText;
    SwitchCompat syncSwitch;
    RippleView searchFilesRipple;
    AppCompatCheckBox searchFilesCheckBox;
    RippleView downloadPreviewRipple;
    AppCompatCheckBox downloadPreviewCheckBox;
    ChangeSizeCacheView cacheSizeView;
    TextView cacheSizeText;
    RippleView cacheInfoRipple;
    RippleView uploadDataPlanRipple;
    RippleView downloadDataPlanRipple;
    TextView uploadConnectionText;
    TextView uploadOptionText;
    RippleView mobileDataRipple;
    AppCompatCheckBox mobileDataCheckBox;
    RippleView askFolderRipple;
    TextView folderLabelText;
    TextView downloadFolderText;
    RippleView folderPickRipple;
    AppCompatCheckBox askFolderCheckBox;
    TextView accountActionText;
    RippleView keepOfflineRipple;
    AppCompatCheckBox keepOfflineCheckBox;
    RippleView autoUpdateRipple;
    AppCompatCheckBox autoUpdateCheckBox;
    RippleView helpRipple;
    TextView downloadConnectionText;
    View is4sharedDivider;
    LinearLayout is4sharedLayout;

    /**
     * Filled by loadSettings and updated by the result methods; setupViews and the static open and
     * toggle helpers read them.
     */
    private String downloadFolder;
    private boolean uploadWifiOnly;
    private boolean downloadWifiOnly;

    private boolean searchFilesEnabled;

    private boolean askDownloadDirectory;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_change_settings;
    }

    /**
     * Fills every row from the loaded fields and stored preferences, then attaches the click
     * listeners; every bound view must already be set or the first call on it throws.
     */
    void setupViews() {
        getToolbar().setTitleRes(R.string.change_settings_title);

        syncSwitch.setChecked(false);
        mobileDataCheckBox.setChecked(false);

        askFolderCheckBox.setChecked(askDownloadDirectory);

        searchFilesCheckBox.setChecked(searchFilesEnabled);

        updateAccountRemovalText();

        autoSyncCheckBox.setChecked(PrefsHolder.getNotifyPrefs().sharedItemsNotificationsEnabled().get());
        autoUpdateCheckBox.setChecked(PrefsHolder.getNotifyPrefs().useSound().get());
        passcodeSwitch.setChecked(UserUtils.isLockEnabled());

        updateUploadConnectionText(uploadWifiOnly);
        updateDownloadFolder(downloadFolder);
        updateDownloadConnectionText(downloadWifiOnly);

        // The switch was set unchecked just above, so this is false on entry: the status reads
        // off, and the upload rows below start disabled, which also makes openUploadDataPlanDialog
        // show nothing.
        final boolean isChecked = syncSwitch.isChecked();
        syncStatusText.setText(isChecked ? R.string.switch_turned_on : R.string.switch_turned_off);
        autoSyncText.setEnabled(isChecked);

        uploadConnectionText.setEnabled(isChecked);
        uploadDataPlanRipple.setEnabled(isChecked);
        mobileDataRipple.setEnabled(isChecked);
        uploadOptionText.setEnabled(isChecked);
        mobileDataCheckBox.setEnabled(isChecked);

        // When the user is asked for a folder on every download, the fixed-folder row is greyed
        // out and made unclickable; toggleAskDownloadFolder repeats these four calls on each
        // toggle.
        final boolean isFolderEnabled = !askFolderCheckBox.isChecked();
        folderLabelText.setEnabled(isFolderEnabled);
        downloadFolderText.setEnabled(isFolderEnabled);
        folderPickRipple.setEnabled(isFolderEnabled);
        folderPickRipple.setClickable(isFolderEnabled);

        // The row that toggles notification sound is shown only when the app's help flag is set.
        autoUpdateRipple.setVisibility(PackageUtils.getAppProperties().getHelpFlag().get() ? View.VISIBLE : View.GONE);

        passcodeStatusText.setText(passcodeSwitch.isChecked() ?
                R.string.switch_turned_on : R.string.switch_turned_off);

        // These rows share clickListener, which tells them apart by view reference; the rows wired
        // further down get their own listener objects built with an id argument.
        mobileDataRipple.setOnClickListener(clickListener);
        askFolderRipple.setOnClickListener(clickListener);
        passcodeRipple.setOnClickListener(clickListener);
        searchFilesRipple.setOnClickListener(clickListener);
        keepOfflineRipple.setOnClickListener(new ActionClickListener(this, 1));
        autoSyncRipple.setOnClickListener(clickListener);
        autoUpdateRipple.setOnClickListener(clickListener);
        helpRipple.setOnClickListener(clickListener);
        cacheInfoRipple.setOnClickListener(clickListener);
        downloadPreviewRipple.setOnClickListener(clickListener);
        // getOr(false) treats an unset status flag as off, which hides the preview row.
        if (PackageUtils.getAppProperties().getStatusFlag().getOr(false)) {
            downloadPreviewRipple.setVisibility(View.VISIBLE);
            downloadPreviewCheckBox.setChecked(PackageUtils.getDownloadPrefs().downloadPreviewFiles().get());
        } else {
            downloadPreviewRipple.setVisibility(View.GONE);
        }

        folderPickRipple.setOnClickListener(new ViewClickListener(this, 1));
        uploadDataPlanRipple.setOnClickListener(new TaggedClickListener(this, 0));
        downloadDataPlanRipple.setOnClickListener(new A_2(this, 1));

        // This also installs the cache slider listener before the thumbs are placed.
        updateCacheSize();

        // One PackageUtils check shows or hides the divider, the extra section and the
        // search-files row together.
        final boolean is4shared = PackageUtils.is4shared();
        is4sharedDivider.setVisibility(is4shared ? View.VISIBLE : View.GONE);
        is4sharedLayout.setVisibility(is4shared ? View.VISIBLE : View.GONE);

        searchFilesRipple.setVisibility(is4shared ? View.VISIBLE : View.GONE);
    }

    /**
     * Undoes the bus registration made in onResume, so cache events stop reaching these views.
     */
    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. The folder is re-read on each resume so the label
        // follows a directory saved while the screen was hidden; updateDownloadFolder logs an
        // analytics event only when the shown text changes.
        BusProvider.getBus().register(this);
        downloadFolder = DownloadUtils.getDownloadDir();
        updateDownloadFolder(downloadFolder);
    }

    @Override
    public void onStop() {
        // Trimming is queued when the screen stops rather than on each slider move: the user cache
        // is cut to CacheUtils.getUserCacheSize and the search cache to getReservedCacheSize, each
        // by its own CacheLimitTask.
        Threads.executeOnServiceQueue(new CacheLimitTask(FileCache.getInstance(), FileCache.CacheType.USER, CacheUtils.getUserCacheSize()));
        Threads.executeOnServiceQueue(new CacheLimitTask(FileCache.getInstance(), FileCache.CacheType.SEARCH, CacheUtils.getReservedCacheSize()));

        super.onStop();
    }

    /**
     * Redraws the cache bar only while registered, between onResume and onPause.
     */
    @Subscribe
    public void onUpdateCache(CacheClearedEvent event){
        updateCacheSize();
    }

    /**
     * Reads stored settings into the fields that setupViews shows, and turns on the options menu.
     * The upload mode always starts as not Wi-Fi-only, and the ask-for-folder flag is false when
     * its key is missing.
     */
    public void loadSettings() {
        setHasOptionsMenu(true);

        final SharedPreferences pref = PackageUtils.getDefaultSharedPreferences();

        askDownloadDirectory = pref.getBoolean("download_dir_ask", false);
        uploadWifiOnly = false;
        searchFilesEnabled = UserUtils.isSearchFilesEnabled();
        // Wi-Fi-only holds only when Config reports exactly WIFI_ONLY; any other type counts as
        // Wi-Fi or data plan.
        downloadWifiOnly = Config.getDownloadConnectionType() == LoadConnectionType.WIFI_ONLY;
        downloadFolder = DownloadUtils.getDownloadDir();
    }

    /**
     * Shared handler for the plain toggle rows. It compares the clicked view by reference with
     * each ripple, ignores a view that matches none, and in most branches flips the checkbox first
     * and then stores the new state.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mobileDataRipple) {
                final boolean isChecked = !mobileDataCheckBox.isChecked();
                mobileDataCheckBox.setChecked(isChecked);
            } else if (v == passcodeRipple) {
                final boolean isChecked = !passcodeSwitch.isChecked();
                passcodeSwitch.setChecked(isChecked);
                // Signed out, the switch only flips on screen: the lock is stored with the account.
                // Signed in, the change goes through LockSettingsActivity_ with request code 4 so
                // the pattern is set, or the stored hash checked.
                if (!UserUtils.isLoggedIn()) {
                    passcodeStatusText.setText(isChecked ? R.string.switch_turned_on : R.string.switch_turned_off);
                } else {
                    // isChecked is the new state, so tryToOff is true when the lock is being
                    // switched off, and only then is the stored hash sent: turning off sends the
                    // hash and true, turning on sends null and false.
                    final boolean tryToOffOrOn = !isChecked;
                    String prevHash = isChecked ? null : UserUtils.getHash();
                    final int attempt = UserUtils.getUnlockAttemptCount();

                    Intent lockSettings = new Intent(getActivity(), LockSettingsActivity_.class)
                            .putExtra("prev_hash", prevHash)
                            .putExtra("tryToOff", tryToOffOrOn)
                            .putExtra("attempt_count", attempt);
                    startActivityForResult(lockSettings, 4);
                }
            } else if (v == askFolderRipple) {
                toggleAskDownloadFolder(ChangeSettingsFragment.this);
            } else if (v == autoSyncRipple) {
                final boolean isChecked = !autoSyncCheckBox.isChecked();
                autoSyncCheckBox.setChecked(isChecked);
                PrefsHolder.getNotifyPrefs().sharedItemsNotificationsEnabled().put(isChecked);
            } else if (v == cacheInfoRipple) {
                final DialogFragment dialog = new ClearCacheDialogFragment();
                dialog.show(getParentFragmentManager(), dialog.getClass().getSimpleName());
            } else if (v == autoUpdateRipple) {
                final boolean isChecked = !autoUpdateCheckBox.isChecked();
                autoUpdateCheckBox.setChecked(isChecked);
                PrefsHolder.getNotifyPrefs().useSound().put(isChecked);
            } else if (v == searchFilesRipple) {
                final boolean isChecked = !searchFilesCheckBox.isChecked();
                searchFilesCheckBox.setChecked(isChecked);
                SyncService.setAllowSearch(isChecked);
                GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", GoogleAnalyticsUtils.buildOnOffLabel("Add files to search", isChecked));
            } else if (v == keepOfflineRipple) {
                // The checkbox and the stored flag are opposites: checking the box (keepFiles
                // true) stores isUseAlways false.
                final boolean keepFiles = !keepOfflineCheckBox.isChecked();
                keepOfflineCheckBox.setChecked(keepFiles);
                PrefsHolder.getUserPrefs().isUseAlways().put(!keepFiles);
            } else if (v == downloadPreviewRipple) {
                // Turning previews on takes effect at once; turning them off leaves the checkbox
                // checked here and hands the outcome of the confirmation dialog to ToggleCallback.
                if (!downloadPreviewCheckBox.isChecked()) {
                    downloadPreviewCheckBox.toggle();
                    PackageUtils.getDownloadPrefs().downloadPreviewFiles().put(true);
                    return;
                }
                ConfirmationDialog.showConfirmation(getParentFragmentManager(),
                        getString(R.string.download_file_preview),
                        getString(R.string.dialog_download_preview_file),
                        getString(R.string.button_continue),
                        getString(R.string.button_cancel),
                        new ToggleCallback(ChangeSettingsFragment.this));
            }
        }
    };

    private void updateCacheSize() {
        final long currentSize = CacheUtils.getCurrentCacheSize();
        // Worked example for the thumb index below: a 300 MB limit gives 300 - 1 = 299, which has
        // 9 significant bits, so index 9 (512 MB); 512 MB gives 511, also index 9; 513 MB gives
        // 512, index 10.
        final long maxSize = CacheUtils.getMaxCacheSize();
        // Bytes held now by both cache types together, passed to the slider as the used amount.
        final long usedSize = FileCache.getInstance().getSize(FileCache.CacheType.USER)
                + FileCache.getInstance().getSize(FileCache.CacheType.SEARCH);

        cacheSizeView.setRangeChangeListener(new RangeBar.RangeChangeListener() {
            @Override
            public void onRangeChangeChanged(RangeBar rangeBar,
                                             int leftThumbIndex,
                                             int rightThumbIndex,
                                             String leftThumbValue,
                                             String rightThumbValue) {
                // Runs when a drag ends and only records analytics; the limit itself is stored
                // while the thumb moves.
                GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "Change settings - Cache limit");
            }

            @Override
            public void onRangeChangeChanging(RangeBar rangeBar,
                                              int leftThumbIndex,
                                              int rightThumbIndex,
                                              String leftThumbValue,
                                              String rightThumbValue) {
                // Megabytes to bytes by a 20-bit shift, for example 256 becomes 268,435,456.
                final long selectedSize = (long) (cacheSizeView.getSelectedSize() << 20);
                final long usedSize = cacheSizeView.getUsedSizeBytes();

                final String selectedSizeStr = Formatter.formatShortFileSize(getActivity(), selectedSize);
                final String usedSizeStr = Formatter.formatShortFileSize(getActivity(), usedSize);

                String text = getString(R.string.change_size_cache_label,
                        usedSizeStr,
                        selectedSizeStr);
                // When the chosen limit equals the bytes in use, the shorter label with a single
                // size is shown.
                if (usedSize == selectedSize) {
                    text = getString(R.string.change_size_cache_label_short, usedSizeStr);
                }
                cacheSizeText.setText(text);

                // Written on every intermediate position, so the value kept is the one where the
                // drag stops.
                new AppSettings(getActivity()).maxCacheSize().put(selectedSize);
            }
        });

        // The order is used, then current, then maximum: the bar runs up to the whole cache, so a
        // lowered limit can be raised again.
        cacheSizeView.setCacheSizes(usedSize, currentSize, currentSize);
        // The thumb opens on the tick of the stored limit (tick i is 2^i MB, rounded up), and the
        // listener fills the label.
        cacheSizeView.setThumbValues(0, 64 - Long.numberOfLeadingZeros((maxSize >> 20) - 1), true);
    }

    /**
     * Only RESULT_OK with a non-null path is applied, and then the field, the label and the
     * download_dir_location preference are updated together; a cancel changes nothing.
     */
    void onDownloadFolderResult(int result, String folderLocation) {
        if (result == Activity.RESULT_OK && (folderLocation != null)) {
            downloadFolder = folderLocation;
            updateDownloadFolder(folderLocation);
            PackageUtils.getDefaultSharedPreferences().edit()
                    .putString("download_dir_location", folderLocation)
                    .apply();
        }
    }

    /**
     * data must be non-null when the result is OK. action_type 1 (keep) and 2 (remove) store that
     * action and set isUseAlways true; 0, also the value when the extra is absent, clears
     * isUseAlways so the user is asked. Any other value changes no preference but still saves and
     * refreshes the row.
     */
    void onAccountResult(int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            switch (data.getIntExtra("action_type", 0)) {
                case 2:
                    PrefsHolder.getUserPrefs().currentAction().put(2);
                    GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "Keep files on device - Remove");
                    PrefsHolder.getUserPrefs().isUseAlways().put(true);
                    break;
                case 1:
                    PrefsHolder.getUserPrefs().currentAction().put(1);
                    GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "Keep files on device - Keep");
                    PrefsHolder.getUserPrefs().isUseAlways().put(true);
                    break;
                case 0:
                    PrefsHolder.getUserPrefs().isUseAlways().put(false);
                    GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "Keep files on device - Ask");
                    break;
            }
            // The app's preferences (SharedPreferencesWrapper) defer commit(), so the choice is
            // written here, before the row reads it back.
            SharedPreferences.Editor editor = PrefsHolder.getUserPrefs().getSharedPreferences().edit();
            if (editor instanceof SharedPreferencesWrapper.WrapperEditor) {
                SharedPreferencesWrapper.WrapperEditor.saveEditor((SharedPreferencesWrapper.WrapperEditor) editor);
            }

            updateAccountRemovalText();
        }
    }

    /**
     * A missing extra keeps the current value. The choice lives only in the field and the label;
     * loadSettings sets the field back to false on the next load.
     */
    void onUploadConnectionResult(int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            uploadWifiOnly = data.getBooleanExtra("connection_type", uploadWifiOnly);
            updateUploadConnectionText(uploadWifiOnly);
            GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings",
                    uploadWifiOnly ?
                            "Change settings - Upload using - WiFi"
                            : "Change settings - Upload using - WiFi or data plan");
        }
    }

    /**
     * A missing extra keeps the current value. The mode is stored by enum ordinal under
     * download_connection_type, so reordering LoadConnectionType would change what stored values
     * mean; it is also handed to the Api instance.
     */
    void onDownloadConnectionResult(int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            downloadWifiOnly = data.getBooleanExtra("connection_type", downloadWifiOnly);
            updateDownloadConnectionText(downloadWifiOnly);

            final LoadConnectionType loadType = (downloadWifiOnly ?
                    LoadConnectionType.WIFI_ONLY : LoadConnectionType.ALL);

            SharedPreferences pref = PackageUtils.getDefaultSharedPreferences();
            pref.edit().putInt("download_connection_type", loadType.ordinal()).apply();

            Api.getInstance().setConnectionType(loadType);
            GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings",
                    downloadWifiOnly ?
                            "Change settings - Download using - WiFi"
                            : "Change settings - Download using - WiFi or data plan");
        }
    }

    /**
     * isUseAlways false means ask each time; when it is true, currentAction 1 picks the keep text
     * and any other value the remove text. Each string is formatted with the app's base name.
     */
    private void updateAccountRemovalText() {
        final int actionText;
        final boolean keepFiles = PrefsHolder.getUserPrefs().isUseAlways().get();
        final String name = getString(R.string.app_base_name);
        if (!keepFiles) {
            actionText = R.string.account_keep_or_remove_ask;
        } else {
            final int statusText = PrefsHolder.getUserPrefs().currentAction().get();
            actionText = statusText == 1 ? R.string.account_keep : R.string.account_remove;
        }
        accountActionText.setText(getString(actionText, name));
    }

    /**
     * Logs an analytics event whenever the new path differs, ignoring case, from the text shown,
     * which includes the first fill while the label is still empty. A null path never equals the
     * text, so it is logged and then shown as empty.
     */
    private void updateDownloadFolder(String downloadFolder) {
        if (!downloadFolderText.getText().toString().equalsIgnoreCase(downloadFolder)) {
            GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "Change settings - Download folder");
        }
        downloadFolderText.setText(TextUtils.isEmpty(downloadFolder) ? "" : downloadFolder);
    }

    private void updateDownloadConnectionText(boolean wifiOnly) {
        String text;
        if (wifiOnly) {
            text = getResources().getString(R.string.load_type_wifi);
        } else {
            text = getResources().getString(R.string.load_type_wifi_or_data_plan);
        }

        downloadConnectionText.setText(text);
    }

    private void updateUploadConnectionText(boolean wifiOnly) {
        String text;
        if (wifiOnly) {
            text = getResources().getString(R.string.load_type_wifi);
        } else {
            text = getResources().getString(R.string.load_type_wifi_or_data_plan);
        }

        uploadConnectionText.setText(text);
    }

    /**
     * Looks up the cloud folder that matches the saved download directory, falling back as below,
     * and opens no picker if no folder is found. Request code 100 goes through the activity, so
     * the result arrives at the activity's onActivityResult, not this fragment's.
     */
    public static void openFolderPicker(final ChangeSettingsFragment fragment,
                                        final View v) {
        final ComponentActivity activity = fragment.getActivity();

        // The saved local directory is converted to a cloud path before the lookup; null means no
        // folder matched.
        SourceItem item = CloudItemRepository.getFolderByPath(SandboxUtils.toCloudPath(fragment.downloadFolder));
        if (item == null) {
            // Fall back to the user's current or root folder
            String folderId;
            if (!TextUtils.isEmpty(UserUtils.getCurrentFolderId())) {
                folderId = UserUtils.getCurrentFolderId();
            } else {
                folderId = UserUtils.getRootFolderId();
            }
            if (!TextUtils.isEmpty(folderId)) {
                item = CloudItemRepository.getFolderById(folderId);
            }
        }
        if (item != null) {
            activity.startActivityForResult(
                    new Intent(activity, SelectFolderActivity.class)
                            .putExtra("folder_id", item.getSourceId())
                            .putExtra("dialog_type",
                                    SelectFolderActivity.SelectDialogType.SELECT_FOLDER),
                    100);
        }
    }

    /**
     * Flips the ask-for-folder box and saves it: while asking, no directory is stored (null);
     * otherwise the current downloadFolder is kept. The fixed-folder row is then enabled exactly
     * when not asking, as in setupViews.
     */
    static void toggleAskDownloadFolder(ChangeSettingsFragment fragment) {
        final boolean isChecked = !fragment.askFolderCheckBox.isChecked();
        fragment.askFolderCheckBox.setChecked(isChecked);

        DownloadUtils.saveDownloadDir(isChecked ? null : fragment.downloadFolder, isChecked);

        final boolean isFolderEnabled = !isChecked;
        fragment.folderLabelText.setEnabled(isFolderEnabled);
        fragment.downloadFolderText.setEnabled(isFolderEnabled);
        fragment.folderPickRipple.setEnabled(isFolderEnabled);
        fragment.folderPickRipple.setClickable(isFolderEnabled);

        GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", GoogleAnalyticsUtils.buildOnOffLabel("Change settings - Ask download folder location", isChecked));
    }

    /**
     * Opens only while the upload row is enabled. The fragment is set as the target with
     * DIALOG_UPLOAD_CONNECTION, and the current upload mode is passed in.
     */
    public static void openUploadDataPlanDialog(ChangeSettingsFragment fragment, View v) {
        if (fragment.uploadDataPlanRipple.isEnabled()) {
            final DialogDataPlan dialogFragment = DialogDataPlan.newInstance(DIALOG_UPLOAD_CONNECTION,
                    fragment.uploadWifiOnly, DialogDataPlan.LoadType.UPLOAD);
            dialogFragment.setTargetFragment(fragment, DIALOG_UPLOAD_CONNECTION);
            dialogFragment.show(fragment.getParentFragmentManager(), "change_data_plan");
        }
    }

    /**
     * Works like the upload version but has no enabled check, and uses the download code and mode;
     * both dialogs share one tag.
     */
    public static void openDownloadDataPlanDialog(ChangeSettingsFragment fragment, View v) {
        final DialogDataPlan dialogFragment = DialogDataPlan.newInstance(DIALOG_DOWNLOAD_CONNECTION,
                fragment.downloadWifiOnly, DialogDataPlan.LoadType.DOWNLOAD);
        dialogFragment.setTargetFragment(fragment, DIALOG_DOWNLOAD_CONNECTION);
        dialogFragment.show(fragment.getParentFragmentManager(), "change_data_plan");
    }
}
