/*
 * Shows the settings screen: either a logged-out panel or the signed-in account with name, email
 * and storage usage, plus a column of settings buttons. updateViews is the central refresh and
 * runs after each authentication result. It switches sections by login state and product checks,
 * sets up the action bar and tablet shadows, fills account info, registers the account-change
 * receiver, and may then open change settings or a verify-email dialog. Button handlers store the
 * tapped id, mark it through updateSelectedButton and pass the action to the host activity.
 * Account broadcasts re-run updateAccountInfo on the UI thread, and the host's accept callback
 * clears the selection.
 */
package com.lanvilor.app;

import app.dispatch.ActionDispatchTask;
import app.dispatch.ConfirmationDialog;
import app.dialogs.VerifyEmailDialog;
import app.notification.message.NotificationMessageView;
import app.preview.AuthAwareFragment;
import app.preview.Searchable;
import events.BusProvider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.artifex.mupdfdemo.MultiTargetClickListener;
import com.lanvilor.CloudActivity;
import com.lanvilor.activities.Previewable;
import com.lanvilor.controllers.AppPropsController;
import com.lanvilor.controllers.INavigationController;
import com.lanvilor.core.PopupPrompt;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.SettingsButtonView;

import java.util.List;

import com.lanvilor.activities.Previewable.Callback2;

/**
 * A settings fragment containing account information and settings.
 */
public class SettingsActivityFragment extends AuthAwareFragment implements Searchable {
    public static final int STATE = 0;
    protected Menu optionsMenu;

    View loggedOutView;
    View accountInfoView;
    LinearLayout syncLayout;
    LinearLayout upgradeLayout;
    View upgradeBanner;
    View referralButtonView;
    View accountActionsView;

    TextView usedSpaceTextView;
    TextView totalSpaceTextView;
    ProgressBar storageProgressBar;
    TextView referralLinkView;
    TextView strikeTextView;

    SettingsButtonView accountButtonView;
    SettingsButtonView trashBinButtonView;
    SettingsButtonView storageButtonView;
    SettingsButtonView aboutButtonView;
    SettingsButtonView logoutButtonView;
    SettingsButtonView editProfileButtonView;
    SettingsButtonView changeSettingsButtonView;

    /**
     * Walked by updateSelectedButton without a null check, so it must be filled before any click
     * handler or updateViews runs.
     */
    List<SettingsButtonView> settingsButtonViews;

    /**
     * The button whose id equals this value is shown as activated; handlers reset it to View.NO_ID
     * to clear the selection.
     */
    int selectedButtonId = View.NO_ID;

    /**
     * While true, each updateViews call opens change settings and skips the verify-email check
     * entirely.
     */
    boolean openChangeSettingsOnResume = false;

    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The refresh is not run inside onReceive; it is posted through runInUIThread with a
            // FragmentRunnable bound to this fragment, and updateAccountInfo runs from its
            // onFragmentReady.
            PackageUtils.runInUIThread(new PackageUtils.FragmentRunnable(SettingsActivityFragment.this) {
                @Override
                public void onFragmentReady(Fragment f) {
                    updateAccountInfo();
                }
            });
        }
    };

    public SettingsActivityFragment() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ViewUtils.prepareOptionsMenu(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.appwall_options_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cast needs the host to be a CloudActivity; any other host throws ClassCastException
        // here.
        ViewGroup toolbar = ((CloudActivity) getActivity()).getToolbar();
        if(toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    void openInviteFriends() {
        // The popup is marked as shown before the invite screen starts, and the screen receives
        // input_focused set to true.
        PopupPrompt.getInstance().markPopupShown();
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Referral", "Settings - Get extra month");
        Activity activity = getActivity();
        Intent intent = new Intent(activity, InviteFriendsActivity_.class);
        intent.putExtra("input_focused", true);
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is consumed only when an action bar exists and the navigation controller allows
        // showing navigation. Every other case returns false, leaving the item to the activity or
        // other handlers.
        if(((AppCompatActivity) getActivity()).getSupportActionBar() != null ) {
            switch (id) {
                case android.R.id.home:
                if(AppPropsController.getInstance().getNavController(getActivity()).allowNavigationShow()){
                    AppPropsController.getInstance().getNavController(getActivity()).show();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView, pairing with the registration in updateViews.
        UserUtils.unregisterAccountReceiver(accountChangeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus events reach this fragment only between onStart and onStop.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    void onLogoutClicked() {
        ((NotificationMessageView) getActivity()).hideProgress();

        // updateSelectedButton(null) keeps whatever id is stored, so the id is reset first;
        // otherwise the previously tapped button would stay activated.
        selectedButtonId = View.NO_ID;
        updateSelectedButton(null);

        // Logout is not performed here: the dialog passes its outcome to an ActionDispatchTask
        // built from this fragment and the value 2.
        ConfirmationDialog.showConfirmation(
                getParentFragmentManager(),
                getString(R.string.logout_hint),
                getString(R.string.dialog_confirm_logout),
                null,
                null,
                new ActionDispatchTask(this, 2));
    }

    void onInviteFriendsClicked(View button) {
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Referral", "Settings - Invite friends");
        updateSelectedButton(button);
        openInviteFriends();
    }

    void onAboutClicked(View button) {
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "About");
        updateSelectedButton(button);
        ((NotificationMessageView) getActivity()).onRetry();
    }

    void onTrashBinClicked(View button) {
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "View trash bin");
        updateSelectedButton(button);
        ((NotificationMessageView) getActivity()).clearContent();
    }

    void onChangeSettingsClicked(View button) {
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "Change settings");
        updateSelectedButton(button);
        ((NotificationMessageView) getActivity()).openChangeSettings();
    }

    void onEditProfileClicked(View button) {
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "Edit profile");
        updateSelectedButton(button);
        ((NotificationMessageView) getActivity()).showEmpty();
    }

    /**
     * A non-null button replaces the stored id; null only reapplies the stored id. For example,
     * with the about button's id stored, a null call keeps about activated and deactivates every
     * other button.
     */
    private void updateSelectedButton(View selectedButton) {
        if (selectedButton != null) {
            selectedButtonId = selectedButton.getId();
        }

        for (SettingsButtonView button : settingsButtonViews) {
            boolean activated = button.getId() == selectedButtonId;
            button.setActivated(activated);
        }
    }

    void updateViews() {
        if (UserUtils.isLoggedIn()) {
            ViewUtils.setVisible(loggedOutView, false);
            ViewUtils.setVisible(accountActionsView, true);
            ViewUtils.setVisible(accountInfoView, true);
            ViewUtils.setVisible(logoutButtonView, true);
        } else {
            ViewUtils.setVisible(loggedOutView, true);
            ViewUtils.setVisible(accountActionsView, false);
            ViewUtils.setVisible(accountInfoView, false);
            ViewUtils.setVisible(logoutButtonView, false);
        }

        // The flags are OR-ed in, so repeated updateViews calls leave strike-through and underline
        // set instead of toggling them.
        if (strikeTextView != null) {
            strikeTextView.setPaintFlags(strikeTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (referralLinkView != null) {
            referralLinkView.setPaintFlags(referralLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        // The sync layout depends on is4Sync alone, while the storage button, referral button and
        // referral link also need popups to be enabled.
        ViewUtils.setVisible(syncLayout, PackageUtils.is4Sync());
        ViewUtils.setVisible(storageButtonView, PackageUtils.is4Sync() && PopupPrompt.getInstance().isPopupEnabled());
        ViewUtils.setVisible(referralButtonView, PackageUtils.is4Sync() && PopupPrompt.getInstance().isPopupEnabled());
        ViewUtils.setVisible(referralLinkView, PackageUtils.is4Sync() && PopupPrompt.getInstance().isPopupEnabled());

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Up is turned off first and turned back on, with the menu icon, only when navigation
            // may be shown; onOptionsItemSelected then handles the home tap by showing navigation.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.navmenu_settings);
            if(AppPropsController.getInstance().getNavController(getActivity()).allowNavigationShow()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.icon_menu);
            }
        }

        updateAccountInfo();
        updateSelectedButton(null);

        Activity activity = getActivity();
        // getResources is read before the activity null check, so this line already needs the
        // fragment to be attached.
        boolean tabletMode = getResources().getBoolean(R.bool.items_view_tablet_mode);
        if (activity != null) {
            ViewUtils.setVisible(activity.findViewById(R.id.shadow_left), tabletMode);
            ViewUtils.setVisible(activity.findViewById(R.id.shadow_right), tabletMode);
            ViewUtils.setVisible(activity.findViewById(R.id.shadow_top), tabletMode);
            ViewUtils.setVisible(activity.findViewById(R.id.shadow_bottom), tabletMode);
        }

        // Registered on every updateViews call; onDestroyView unregisters it.
        UserUtils.registerAccountReceiver(accountChangeReceiver);

        if (openChangeSettingsOnResume) {
            onChangeSettingsClicked(changeSettingsButtonView);
        } else {
            Context context = getContext();
            boolean showVerifyDialog = false;
            if (UserUtils.isLoggedIn() && !UserUtils.isVerified()) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                final long lastViewVerifyWindow = sharedPreferences.getLong("last_view_verify_dialog", 0);
                // With the default of 0 the difference equals the current epoch time, so a missing
                // key always qualifies; Math.abs also treats a stored time in the future as
                // elapsed. Example: last shown 30 hours ago gives 30 h > 24 h, so the dialog is
                // due.
                final long diff = Math.abs(System.currentTimeMillis() - lastViewVerifyWindow);
                showVerifyDialog = diff > DateUtils.DAY_IN_MILLIS;
            }

            // isAdded guards getParentFragmentManager. The dialog appears only while the selected
            // navigation tab is SETTINGS or READER_SETTINGS, and never when no controller is
            // returned.
            if (showVerifyDialog && isAdded()) {
                INavigationController navigationController = AppPropsController.getInstance().getNavController(getActivity());
                boolean shouldShowVerifyDialog = false;
                if (navigationController != null) {
                    switch (navigationController.getSelectedNavigationTab()) {
                        case SETTINGS:
                        case READER_SETTINGS:
                            shouldShowVerifyDialog = true;
                            break;
                        default:
                            break;
                    }
                }
                if(shouldShowVerifyDialog) {
                    VerifyEmailDialog.newInstance(UserUtils.getEmail()).show(getParentFragmentManager());
                }
            }
        }
    }

    private void updateAccountInfo() {
        // Returns without touching any view when logged out or when both name parts are null, so
        // the account and storage views keep their earlier content.
        if (!UserUtils.isLoggedIn()) {
            return;
        }

        String firstName = UserUtils.getFirstName();
        String lastName = UserUtils.getLastName();
        if (firstName == null && lastName == null) {
            return;
        }

        // Joins whichever name parts exist: first "A" with last null gives "A", and first "A" with
        // last "B" gives "A B".
        String title = firstName == null ? lastName : lastName == null ? firstName : firstName + " " + lastName;

        accountButtonView.setTitle(title);
        accountButtonView.setSubtitle(UserUtils.getEmail());
        accountButtonView.setRoundAvatar(true);

        long totalBytes = UserUtils.getTotalSpace();
        totalSpaceTextView.setText(ConvertUtils.formatFileSize(totalBytes));

        long freeBytes = UserUtils.getFreeSpace();
        // Used space is derived as total minus free, not read directly.
        long usedBytes = totalBytes - freeBytes;
        usedSpaceTextView.setText(ConvertUtils.formatFileSize(usedBytes));

        int progress = 0;
        // Progress stays 0 unless both total and used are positive, which also avoids dividing by
        // zero. Example: total 1000 and free 750 give used 250, and 250 * 100 / 1000 = 25; the
        // long division truncates before rounding.
        if (totalBytes > 0 && usedBytes > 0) {
            progress = Math.round(usedBytes * 100 / totalBytes);
        }

        storageProgressBar.setMax(100);
        storageProgressBar.setProgress(progress);

        // Verified accounts hide both upgrade views. Otherwise only a click listener is attached,
        // and the views keep whatever visibility they already had.
        if (UserUtils.isVerified()) {
            upgradeLayout.setVisibility(View.GONE);
            upgradeBanner.setVisibility(View.GONE);
        } else {
            upgradeLayout.setOnClickListener(new MultiTargetClickListener(this, 8));
        }
    }

    @Override
    protected void onAuthSuccess() {
        updateViews();
    }

    @Override
    protected void onAuthFailed() {
        updateViews();
    }

    public static void refreshInBackground(final SettingsActivityFragment targetFragment) {
        // targetFragment.getActivity() is evaluated on the calling thread when the action is
        // built, before either task is handed off.
        PackageUtils.runInUIThread(new LogoutHintAction(targetFragment, targetFragment.getActivity()));

        PackageUtils.runInBackground(UserUtils::removeAccountAndNotify);
    }

    @Override
    public boolean isSearchable() {
        // Returning false tells hosts that check Searchable that this fragment offers no search.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((Previewable) getActivity()).setCallback(new Callback2() {
            @Override
            public void onAccept() {
                selectedButtonId = View.NO_ID;
                updateSelectedButton(null);
            }

            @Override
            public void onDecline() {
            }

            @Override
            public void onDismiss() {
            }
        });
    }
}
