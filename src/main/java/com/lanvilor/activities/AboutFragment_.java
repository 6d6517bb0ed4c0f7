/*
 * Subclass of AboutFragment that finds the About screen's views and wires its controls. onCreate
 * registers it with its own OnViewChangedNotifier, and onCreateView keeps the root view that
 * internalFindViewById searches. onViewCreated fires the notifier, so onViewChanged assigns the
 * view fields, attaches the switch and row listeners and finally calls bindViews. onDestroyView
 * drops the root and every bound field. Both nested builders create this subclass, so the
 * fragments they build get the same wiring.
 */
package com.lanvilor.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.async.Threads;

import com.lanvilor.LicenseActivity;
import com.lanvilor.LicenseActivity_;
import com.lanvilor.app.R;
import com.lanvilor.utils.UserUtils;

import java.util.HashMap;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the About screen's views once its view exists, then lets AboutFragment fill them. The
 * data-collection switch asks for the disclosure permission when turned on and withdraws the
 * consent when turned off. The help center row shows the help page, the licence row the
 * third-party licences.
 */
public final class AboutFragment_
    extends AboutFragment
    implements HasViews, OnViewChangedListener
{
    public static final int DEFAULT_VALUE = 0;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public AboutFragment_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view tree.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's notifier is made current only while super.onCreate runs, so the
        // registration lands on it and not on another component's; the previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so internalFindViewById can search this tree; the view AboutFragment returns is
        // passed through unchanged.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super.onDestroyView makes later lookups return null, and a fragment kept
        // on the back stack holds no views of the destroyed tree.
        contentView_ = null;
        this.titleView = null;
        this.versionView = null;
        this.buildView = null;
        this.updateLayout = null;
        this.divider = null;
        this.supportView = null;
        this.secondaryLayout = null;
        this.toggleSwitch = null;
        this.settingsSection = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired only after super.onViewCreated, when onCreateView has already set contentView_, so
        // the lookups in onViewChanged find views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the layout lacks the id; only the switch and the two rows are
        // checked before use.
        this.titleView = hasViews.internalFindViewById(R.id.about_application);
        this.versionView = hasViews.internalFindViewById(R.id.app_version);
        this.buildView = hasViews.internalFindViewById(R.id.api_version);
        this.updateLayout = hasViews.internalFindViewById(R.id.layoutUpdate);
        this.divider = hasViews.internalFindViewById(R.id.divider);
        this.supportView = hasViews.internalFindViewById(R.id.itemContacts);
        this.secondaryLayout = hasViews.internalFindViewById(R.id.layoutBottom);
        this.toggleSwitch = hasViews.internalFindViewById(R.id.switchDataCollectionUse);
        this.settingsSection = hasViews.internalFindViewById(R.id.itemDataCollectionUse);
        if (this.toggleSwitch != null) {
            this.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a user's change is acted on; updateSwitchState writes the switch only
                    // when it is out of sync with the stored choice.
                    if (isChecked == UserUtils.isDisclosureRequired()) {
                        return;
                    }
                    // Turning on runs ShowDisclosureCallback on the activity and leaves the stored
                    // flag as it is; turning off clears the flag before reloadAndUpdate, so the
                    // reload reads the new value.
                    if (isChecked) {
                        Threads.runOnActivity(getActivity(), new ShowDisclosureCallback(AboutFragment_.this));
                    } else {
                        UserUtils.setDisclosureRequired(false);
                        AboutFragment.reloadAndUpdate(AboutFragment_.this);
                    }
                }
            });
        }
        View helpCenterView = hasViews.internalFindViewById(R.id.itemHelpCenter);
        if (helpCenterView != null) {
            helpCenterView.setOnClickListener(new View.OnClickListener() {
                // Requires the host to be a PreviewableSplitActivity; the cast throws for any
                // other activity.
                @Override
                public void onClick(View view) {
                    ((PreviewableSplitActivity) getActivity()).showFragment(new HelpCenterActivityFragment_());
                }
            });
        }
        View licenseView = hasViews.internalFindViewById(R.id.itemViewLicense);
        if (licenseView != null) {
            licenseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts LicenseActivity_ from the hosting activity with licenseType set to
                    // THIRD_PARTS.
                    new LicenseActivity_.IntentBuilder(getActivity())
                            .extra("licenseType", LicenseActivity.LicenseType.THIRD_PARTS).start();
                }
            });
        }
        // Called last, so bindViews sees every field and listener set above.
        bindViews();
    }

    public static AboutFragmentBuilder builder() {
        return new AboutFragmentBuilder();
    }

    public static class AboutFragmentBuilder
        extends FragmentBuilder<AboutFragmentBuilder, AboutFragment>
    {
        @Override
        public AboutFragment build() {
            // Creating the subclass rather than AboutFragment is what gives the built fragment its
            // view binding; args holds whatever the builder collected.
            AboutFragment_ fragment_ = new AboutFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    /**
     * The same builder under the name the activity's generated code uses.
     */
    public static class Builder
        extends FragmentBuilder<Builder, AboutFragment>
    {
        @Override
        public AboutFragment build() {
            // Same construction as AboutFragmentBuilder.build.
            AboutFragment_ fragment_ = new AboutFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
