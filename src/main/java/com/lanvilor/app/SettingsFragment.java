/*
 * Concrete settings screen over SettingsActivityFragment that binds view fields by id, wires their
 * click handlers and refreshes through updateViews. onCreate makes viewBinder the current notifier
 * just long enough to register this fragment. As a result, the notifyViewChanged call in
 * onViewCreated calls back into onViewChanged, which looks views up under rootView, builds
 * settingsButtonViews and refreshes. onDestroyView clears rootView and every bound field, and
 * onViewChanged rebinds them for the next view. From onAttach to onDetach, a local broadcast
 * receiver refreshes the views whenever a matched broadcast arrives, and the selected button id
 * survives recreation under selectedItemId.
 */
package com.lanvilor.app;

import app.dispatch.FilterFactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.SettingsButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.androidannotations.api.builder.FragmentBuilder;
/**
 * Settings screen whose view fields are bound through OnViewChangedNotifier. It refreshes when the
 * account-removed broadcast arrives.
 */
public final class SettingsFragment extends SettingsActivityFragment implements HasViews, OnViewChangedListener {
    public static final int defaultItemId = 0;
    /**
     * Built by FilterFactory; onAttach adds the account-removed action to it before registering.
     */
    private final IntentFilter accountFilter = FilterFactory.create();
    /**
     * Ignores the intent's contents and refreshes on every broadcast that matches accountFilter.
     */
    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SettingsFragment.this.updateViews();
        }
    };
    /**
     * Set in onCreateView and cleared in onDestroyView; it is the only view internalFindViewById
     * searches.
     */
    private View rootView;
    /**
     * Per-fragment notifier: it is installed in onCreate while this fragment registers as a
     * listener, and fired in onViewCreated.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    /**
     * Stores the flag under openChangeSettings, the key onCreate reads; build returns a
     * SettingsFragment typed as the base class.
     */
    public static class SettingsFragmentBuilder extends FragmentBuilder<SettingsFragmentBuilder, SettingsActivityFragment> {
        public SettingsFragmentBuilder setOpenChangeSettings(boolean openChangeSettings) {
            this.args.putBoolean("openChangeSettings", openChangeSettings);
            return this;
        }

        public SettingsActivityFragment build() {
            SettingsFragment fragment = new SettingsFragment();
            fragment.setArguments(this.args);
            return fragment;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back from "selectedItemId" in onCreate.
        outState.putInt("selectedItemId", this.selectedButtonId);
    }

    /**
     * Triggers onViewChanged on this fragment, which registered with viewBinder in onCreate;
     * rootView is already set by then.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.viewBinder.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Returns null before onCreateView has stored rootView and after onDestroyView has cleared it.
        T view = this.rootView == null ? null : this.rootView.findViewById(viewId);
        return view;
    }

    /**
     * Any lookup may return null, so each handler is attached only when its view exists. The list
     * order follows the checks: account, change settings, trash bin, edit profile, logout, about.
     * storageButtonView gets a handler but is left out of the list. With no trash view, for
     * example, the list holds five entries. Handlers as wired: accountButtonView opens profile
     * editing, editProfileButtonView runs onAboutClicked, and aboutButtonView prompts login.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        TextView accountTypeValue;
        this.usedSpaceTextView = (TextView) finder.internalFindViewById(R.id.textUsedSpaceCurrentValue);
        this.totalSpaceTextView = (TextView) finder.internalFindViewById(R.id.textUsedSpaceMaxValue);
        this.storageProgressBar = (ProgressBar) finder.internalFindViewById(R.id.progressBarUsedSpace);
        this.upgradeLayout = (LinearLayout) finder.internalFindViewById(R.id.layout_verify);
        this.upgradeBanner = finder.internalFindViewById(R.id.layout_verify_separator);
        this.accountButtonView = (SettingsButtonView) finder.internalFindViewById(R.id.userNameSettingsButtonView);
        this.storageButtonView = (SettingsButtonView) finder.internalFindViewById(R.id.inviteFriendsView);
        this.referralButtonView = finder.internalFindViewById(R.id.inviteFriendsViewDivider);
        this.aboutButtonView = (SettingsButtonView) finder.internalFindViewById(R.id.loggedIn);
        this.changeSettingsButtonView = (SettingsButtonView) finder.internalFindViewById(R.id.changeSettingsView);
        this.trashBinButtonView = (SettingsButtonView) finder.internalFindViewById(R.id.trashView);
        this.editProfileButtonView = (SettingsButtonView) finder.internalFindViewById(R.id.aboutView);
        this.logoutButtonView = (SettingsButtonView) finder.internalFindViewById(R.id.logoutView);
        this.syncLayout = (LinearLayout) finder.internalFindViewById(R.id.layout_account_info);
        accountTypeValue = (TextView) finder.internalFindViewById(R.id.account_type_value);
        this.strikeTextView = (TextView) finder.internalFindViewById(R.id.buy_premium_link);
        TextView accountExpiresValue = (TextView) finder.internalFindViewById(R.id.account_expires_value);
        this.referralLinkView = (TextView) finder.internalFindViewById(R.id.get_free_month);
        this.loggedOutView = finder.internalFindViewById(R.id.unAuthorizedLayout);
        this.accountInfoView = finder.internalFindViewById(R.id.authorizedLayout);
        this.accountActionsView = finder.internalFindViewById(R.id.trashViewLayout);
        List<SettingsButtonView> settingsButtons = new ArrayList<>();
        if (this.accountButtonView != null) {
            settingsButtons.add(this.accountButtonView);
            this.accountButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsFragment.this.onEditProfileClicked(v);
                }
            });
        }
        if (this.changeSettingsButtonView != null) {
            settingsButtons.add(this.changeSettingsButtonView);
            this.changeSettingsButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsFragment.this.onChangeSettingsClicked(v);
                }
            });
        }
        if (this.trashBinButtonView != null) {
            settingsButtons.add(this.trashBinButtonView);
            this.trashBinButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsFragment.this.onTrashBinClicked(v);
                }
            });
        }
        if (this.editProfileButtonView != null) {
            settingsButtons.add(this.editProfileButtonView);
            this.editProfileButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsFragment.this.onAboutClicked(v);
                }
            });
        }
        if (this.logoutButtonView != null) {
            settingsButtons.add(this.logoutButtonView);
            this.logoutButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsFragment.this.onLogoutClicked();
                }
            });
        }
        if (this.aboutButtonView != null) {
            settingsButtons.add(this.aboutButtonView);
            this.aboutButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(SettingsFragment.this);
                    int mode = UserUtils.DEFAULT_MODE;
                    // promptLogin is posted to the UI thread through PackageUtils.
                    PackageUtils.runInUIThread(UserUtils::promptLogin);
                }
            });
        }
        if (this.storageButtonView != null) {
            this.storageButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsFragment.this.onInviteFriendsClicked(v);
                }
            });
        }
        if (this.strikeTextView != null) {
            this.strikeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(SettingsFragment.this);
                    // Opens the premium page with an ACTION_VIEW intent; startActivity throws
                    // ActivityNotFoundException if no installed app can handle it.
                    SettingsFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.storage.example/premium.jsp")));
                }
            });
        }
        if (this.referralLinkView != null) {
            this.referralLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsFragment.this.openInviteFriends();
                }
            });
        }
        // The list is published only after all handlers are attached, and updateViews runs last so
        // it sees the complete bindings.
        this.settingsButtonViews = settingsButtons;
        updateViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The receiver stays registered from here until onDetach, so account removal refreshes the views
        // the whole time.
        this.accountFilter.addAction("AccountsChangedReceiver.BROADCAST_ACC_REMOVED");
        // getActivity is non-null once super.onAttach has run. LocalBroadcastManager limits
        // delivery to broadcasts sent through it within this process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.accountReceiver, this.accountFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Route view change notifications to this fragment while it is being created
        OnViewChangedNotifier outerBinder = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle bundle = getArguments();
        // The argument overrides the inherited default only when the key is present.
        if (bundle != null && bundle.containsKey("openChangeSettings")) {
            this.openChangeSettingsOnResume = bundle.getBoolean("openChangeSettings");
        }
        if (savedInstanceState != null) {
            // Restored from the key that onSaveInstanceState writes.
            this.selectedButtonId = savedInstanceState.getInt("selectedItemId");
        }
        // Both fields are set before super.onCreate, so the base class sees them.
        super.onCreate(savedInstanceState);
        // Puts back the previous notifier so that later registrations by other code don't land on
        // this fragment's viewBinder.
        OnViewChangedNotifier.replaceNotifier(outerBinder);
    }

    /**
     * super inflates the view; keeping it in rootView lets internalFindViewById work during
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        this.rootView = v;
        return v;
    }

    /**
     * Clears the same view fields that onViewChanged assigns, so no bound view reference outlives
     * the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        this.usedSpaceTextView = null;
        this.totalSpaceTextView = null;
        this.storageProgressBar = null;
        this.upgradeLayout = null;
        this.upgradeBanner = null;
        this.accountButtonView = null;
        this.storageButtonView = null;
        this.referralButtonView = null;
        this.aboutButtonView = null;
        this.changeSettingsButtonView = null;
        this.trashBinButtonView = null;
        this.editProfileButtonView = null;
        this.logoutButtonView = null;
        this.syncLayout = null;
        this.strikeTextView = null;
        this.referralLinkView = null;
        this.loggedOutView = null;
        this.accountInfoView = null;
        this.accountActionsView = null;
    }

    /**
     * Unregisters before super.onDetach, while getActivity still returns the activity, pairing
     * with the registration in onAttach.
     */
    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.accountReceiver);
        super.onDetach();
    }
}
