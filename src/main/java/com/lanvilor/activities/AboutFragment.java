/*
 * Builds the About screen and keeps its settings switch in line with the current privacy settings.
 * bindViews fills the title, version and build texts, hides the update row, divider, secondary
 * layout and support view, and then calls updateSwitchState. The static helpers are called from
 * ConfigLoadCallback and ConfigReloadTask. They broadcast ACTION_CONFIG_LOADED and re-run
 * updateSwitchState on the fragment they are given. reloadAndUpdate first posts ReloadAction to
 * the main thread.
 */
package com.lanvilor.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.async.Threads;
import dispatch.AboutContract;
import app.preview.SecondaryFragment;
import privacy.PrivacySettings;
import privacy.ReloadAction;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.LocalBroadcast;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;

public class AboutFragment extends SecondaryFragment implements AboutContract {
    public static final int STATE;
    TextView titleView;
    TextView versionView;
    TextView buildView;
    LinearLayout updateLayout;
    View divider;
    View supportView;
    LinearLayout secondaryLayout;
    SwitchCompat toggleSwitch;
    View settingsSection;

    static {
        STATE = 0;
    }

    /**
     * Order matters here: ReloadAction is queued on the main thread first, then the local
     * broadcast is sent, and the switch is re-synced last.
     */
    public static void reloadAndUpdate(AboutFragment fragment) {
        Threads.postToMain(ReloadAction.INSTANCE);
        LocalBroadcast.sendBroadcastAction("ACTION_CONFIG_LOADED");
        fragment.updateSwitchState();
    }

    /**
     * Refreshes the data-collection section once the remote configuration has been loaded.
     */
    public static void onConfigLoaded(AboutFragment fragment) {
        fragment.updateSwitchState();
    }

    /**
     * This is the shared path for ConfigLoadCallback.onDenied and ConfigReloadTask.run: broadcast
     * first, then re-sync this fragment's switch.
     */
    static void updateAfterConfigLoad(AboutFragment fragment) {
        LocalBroadcast.sendBroadcastAction("ACTION_CONFIG_LOADED");
        fragment.updateSwitchState();
    }

    /**
     * settingsSection is shown only when PrivacySettings.isEnabled() is true. While the section is
     * hidden the switch keeps whatever state it had. When it is shown, its checked state follows
     * UserUtils.isDisclosureRequired().
     */
    private void updateSwitchState() {
        final boolean shouldRequestMoreEnabled = PrivacySettings.isEnabled();
        ViewUtils.setVisible(this.settingsSection, shouldRequestMoreEnabled);
        if (shouldRequestMoreEnabled) {
            final boolean isDisclosureRequired = UserUtils.isDisclosureRequired();
            // Comparing first means setChecked runs only on a real mismatch, so a switch that
            // already matches is not touched.
            if (this.toggleSwitch.isChecked() != isDisclosureRequired) {
                this.toggleSwitch.setChecked(isDisclosureRequired);
            }
        }
    }

    @Override protected int getContentLayoutId() {
        return R.layout.fragment_about;
    }

    void bindViews() {
        this.getToolbar().setTitleRes(R.string.about_and_support);
        // The about-application string resource is formatted with the app's base name as its
        // argument.
        this.titleView.setText(String.format(this.getString(R.string.settings_item_about_application), this.getString(R.string.app_base_name)));
        this.versionView.setText(PackageUtils.getFullPackageVersion());
        // Every "-SNAPSHOT" occurrence in the literal is removed before display; for example,
        // "1.2-SNAPSHOT" would show as "1.2".
        String buildNumber = "3.65.0.1088-SNAPSHOT".replace("-SNAPSHOT", "");
        this.buildView.setText(buildNumber);
        this.updateLayout.setVisibility(View.GONE);
        this.divider.setVisibility(View.GONE);
        // Taps on the version text go to a click listener built with this fragment and the value
        // 4.
        this.versionView.setOnClickListener(new com.artifex.mupdfdemo.MultiTargetClickListener(this, 4));
        ViewUtils.setVisible(this.secondaryLayout, false);
        ViewUtils.setVisible(this.supportView, false);
        // This runs last, so the switch reflects the settings as they are when the views are
        // bound.
        this.updateSwitchState();
    }
}
