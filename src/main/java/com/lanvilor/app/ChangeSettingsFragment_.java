/*
 * Generated subclass that wires the settings screen: it binds every view field by id, hands
 * control to setupViews, and turns activity results into calls to inherited handlers. During
 * onCreate it installs its own OnViewChangedNotifier so that this fragment registers as the
 * listener, then restores the previous notifier. The superclass inflates the layout, and
 * onCreateView keeps its root so that id lookups work. onViewCreated fires onViewChanged, which
 * fills the fields; onDestroyView sets them back to null. The passcode-lock result, request code
 * 4, is handled inline and updates both the switch and the stored user lock state.
 */
package com.lanvilor.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

import com.andexert.library.RippleView;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.ChangeSizeCacheView;
import com.squareup.otto.Subscribe;

import events.CacheClearedEvent;
import lock.LockManager;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class ChangeSettingsFragment_
    extends ChangeSettingsFragment
    implements HasViews, OnViewChangedListener
{

    public final static int DEFAULT_FLAGS = 0;
    /**
     * Holds this fragment as listener once onCreate has registered it; notifyViewChanged in
     * onViewCreated then calls back onViewChanged.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    /**
     * Root view taken from the superclass's onCreateView. It is null before that call and after
     * onDestroyView, and internalFindViewById then returns null for every id.
     */
    private View rootView;

    public ChangeSettingsFragment_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((rootView == null) ? null : rootView.findViewById(id));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1, 2, 55 and 100 go to inherited handlers, and code 4 is the passcode-lock
        // result handled inline; any other code only reaches super.
        switch (requestCode) {
            case 1:
                onUploadConnectionResult(resultCode, data);
                break;
            case 2:
                onDownloadConnectionResult(resultCode, data);
                break;
            case 4: {
                Bundle extras;
                // A missing intent or missing extras become an empty Bundle, so turned_off then
                // reads false and hash reads null instead of throwing.
                if (data != null && data.getExtras() != null) {
                    extras = data.getExtras();
                } else {
                    extras = new Bundle();
                }
                boolean turnedOff = extras.getBoolean("turned_off");
                String hash = extras.getString("hash");
                // This check runs only for a logged-in user, and the threshold is inclusive: a
                // stored count of 10 together with turned_off signs out, while 9 falls through to
                // the normal handling below.
                if (UserUtils.isLoggedIn()) {
                    int attempts = UserUtils.getUnlockAttemptCount();
                    // Too many failed attempts: sign out and close the screen
                    if (turnedOff && attempts >= 10) {
                        // The lock is reset before account removal is queued and the activity is
                        // finished. The return keeps the switch code below from touching the
                        // closing screen.
                        LockManager.getInstance().reset();
                        PackageUtils.runInBackground(UserUtils::removeAccountAndNotify);
                        getActivity().finish();
                        return;
                    }
                }
                // -1 is Activity.RESULT_OK. Any other result inverts the switch's current checked
                // state and reads neither turned_off nor hash.
                if (resultCode != -1) {
                    SwitchCompat lockSwitch = passcodeSwitch;
                    lockSwitch.setChecked(!lockSwitch.isChecked());
                } else {
                    // The lock counts as on only when turned_off is false and a non-empty hash
                    // came back. For example, turned_off false with no hash extra still gives off.
                    boolean enabled = true;
                    if (turnedOff || TextUtils.isEmpty(hash)) {
                        enabled = false;
                    }
                    passcodeStatusText.setText(enabled ? R.string.switch_turned_on : R.string.switch_turned_off);
                    passcodeSwitch.setChecked(enabled);
                    // Stored state is written only for a logged-in user: the hash is cleared when
                    // the lock is off, and the failed-attempt count goes back to 0 in both cases.
                    if (UserUtils.isLoggedIn()) {
                        UserUtils.setHash(!enabled ? "" : hash);
                        UserUtils.setLockEnabled(enabled);
                        UserUtils.setUnlockAttemptCount(0);
                    }
                    // Only switching the lock on is tracked; switching it off sends no analytics
                    // event.
                    if (enabled) {
                        GoogleAnalyticsUtils.getInstance().trackAccountEvent(getActivity().getClass().getName(), "Settings", "Pattern lock - On");
                    }
                }
            }
            break;
            case 55:
                onAccountResult(resultCode, data);
                break;
            case 100:
                // Result of the folder picker: path is null when no extras came back, and it is
                // passed on together with resultCode so that the handler can tell a cancel apart.
                Bundle args = new Bundle();
                if (data!= null && data.getExtras() !=null) {
                    args = data.getExtras();
                }
                String path = args.getString("result_folder_path");
                onDownloadFolderResult(resultCode, path);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped only for the span of super.onCreate, so only views
        // created in that span register with injector. loadSettings runs first, so settings are
        // already loaded when the superclass's onCreate executes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadSettings();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the superclass; keeping its root here is what lets
        // internalFindViewById resolve ids during onViewChanged.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Every bound view field is cleared after the view is destroyed, and stays null until the
        // next onViewChanged rebinds it. Code that reaches these fields between the two, such as a
        // late activity result, meets null.
        super.onDestroyView();
        this.rootView = null;
        this.syncRipple = null;
        this.syncSwitch = null;
        this.syncStatusText = null;
        this.autoSyncText = null;
        this.uploadConnectionText = null;
        this.uploadOptionText = null;
        this.mobileDataCheckBox = null;
        this.mobileDataRipple = null;
        this.uploadDataPlanRipple = null;
        this.askFolderRipple = null;
        this.askFolderCheckBox = null;
        this.folderLabelText = null;
        this.downloadFolderText = null;
        this.folderPickRipple = null;
        this.passcodeRipple = null;
        this.passcodeStatusText = null;
        this.passcodeSwitch = null;
        this.searchFilesRipple = null;
        this.is4sharedLayout = null;
        this.is4sharedDivider = null;
        this.searchFilesCheckBox = null;
        this.keepOfflineCheckBox = null;
        this.keepOfflineRipple = null;
        this.autoSyncRipple = null;
        this.autoSyncCheckBox = null;
        this.autoUpdateRipple = null;
        this.autoUpdateCheckBox = null;
        this.accountActionText = null;
        this.downloadPreviewRipple = null;
        this.downloadPreviewCheckBox = null;
        this.helpRipple = null;
        this.downloadDataPlanRipple = null;
        this.downloadConnectionText = null;
        this.cacheSizeView = null;
        this.cacheSizeText = null;
        this.cacheInfoRipple = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs onViewChanged on this fragment through the listener registered in onCreate, which
        // binds all fields and then calls setupViews.
        injector.notifyViewChanged(this);
    }

    @Subscribe
    @Override
    public void onUpdateCache(CacheClearedEvent event) {
        super.onUpdateCache(event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id under rootView; an id missing from the layout leaves its
        // field null.
        syncRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemCameraUpload));
        syncSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.camera_upload_switch));
        syncStatusText = ((TextView) hasViews.internalFindViewById(R.id.camera_upload_label));
        autoSyncText = ((TextView) hasViews.internalFindViewById(R.id.upload_photos));
        uploadConnectionText = ((TextView) hasViews.internalFindViewById(R.id.upload_photos_type));
        uploadOptionText = ((TextView) hasViews.internalFindViewById(R.id.upload_existing_photos));
        mobileDataCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.upload_existing_photos_checkbox));
        mobileDataRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemUploadExistingPhotos));
        uploadDataPlanRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemUploadPhotos));
        askFolderRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemDownloadLocation));
        askFolderCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.download_ask_location_checkbox));
        folderLabelText = ((TextView) hasViews.internalFindViewById(R.id.download_folder));
        downloadFolderText = ((TextView) hasViews.internalFindViewById(R.id.download_folder_value));
        folderPickRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemDownloadFolder));
        passcodeRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemSecurity));
        TextView security_lockLabel = ((TextView) hasViews.internalFindViewById(R.id.security_lock));
        passcodeStatusText = ((TextView) hasViews.internalFindViewById(R.id.security_lock_label));
        passcodeSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.security_lock_switch));
        searchFilesRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemAccountSettings));
        is4sharedLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.titleAccountSettings));
        is4sharedDivider = hasViews.internalFindViewById(R.id.sepAccountSettings);
        searchFilesCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.allow_search_checkbox));
        keepOfflineCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.checkBox_askDeleteAction));
        keepOfflineRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemKeepFile));
        // Several field names differ from their ids, for example autoSyncCheckBox holds
        // notifications_checkbox and keepOfflineCheckBox holds checkBox_askDeleteAction; the id
        // decides which view a field holds.
        autoSyncRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemNotifications));
        autoSyncCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.notifications_checkbox));
        autoUpdateRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemNotificationsSound));
        autoUpdateCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.notifications_sound_checkbox));
        accountActionText = ((TextView) hasViews.internalFindViewById(R.id.txtCurrentKeepRemove));
        downloadPreviewRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemDownloadPreview));
        downloadPreviewCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.download_preview_files_checkbox));
        // helpRipple and downloadDataPlanRipple are looked up by the same id, so both fields hold
        // one view object.
        helpRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemDownloadConnectionType));
        // The download connection row also opens the download data-plan dialog.
        downloadDataPlanRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemDownloadConnectionType));
        downloadConnectionText = ((TextView) hasViews.internalFindViewById(R.id.download_connection_type));
        cacheSizeView = ((ChangeSizeCacheView) hasViews.internalFindViewById(R.id.changeSizeCache));
        cacheSizeText = ((TextView) hasViews.internalFindViewById(R.id.cache_change_label));
        cacheInfoRipple = ((RippleView) hasViews.internalFindViewById(R.id.itemClearCache));
        // setupViews is called only after every field above is bound, so it can use all of them.
        setupViews();
    }

    public static class Builder
        extends FragmentBuilder<Builder, ChangeSettingsFragment> {

        @Override
        public ChangeSettingsFragment build() {
            // The builder creates this generated subclass rather than the base class and sets the
            // collected args as the fragment arguments.
            ChangeSettingsFragment_ fragment = new ChangeSettingsFragment_();
            fragment.setArguments(args);
            return fragment;
        }

    }

}
