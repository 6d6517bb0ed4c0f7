/*
 * Fills the update dialog's fields from fragment arguments and forwards local download broadcasts
 * to the parent's download handlers. UpdateDialogBuilder stores values as arguments, onCreate
 * copies them into the fields before the parent's onCreate runs, and the two receivers stay
 * registered from onCreate to onDestroy. It also keeps the root view for id lookups and routes the
 * parent's button refresh through the Threads scheduler.
 */
package app.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsTracker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.androidannotations.api.builder.FragmentBuilder;
import app.async.Threads;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

public final class UpdateDialog extends UpdateDialogFragment implements HasViews {
    private View rootView;
    /**
     * Installed as the current notifier only during onCreate, and fired from onViewCreated.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();
    private final IntentFilter downloadCompleteFilter = new IntentFilter();
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras is treated as an empty bundle, so the id becomes null and
            // matches only when the parent's downloadSourceId is also null.
            onDownloadComplete((intent.getExtras() != null ? intent.getExtras() : new Bundle()).getString("source_id"));
        }
    };
    private final IntentFilter downloadProgressFilter = new IntentFilter();
    private final BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String sourceId = extras.getString("source_id");
            // Missing sizes read as 0, and a total of 0 makes the parent show 0 progress.
            long loaded = extras.getLong("loaded_size");
            long total = extras.getLong("max_size");
            onDownloadProgress(sourceId, loaded, total);
        }
    };

    /**
     * Collects arguments for a new dialog. Every setter returns the builder for chaining, and
     * build always returns an UpdateDialog, so the argument reading in onCreate runs.
     */
    public static class UpdateDialogBuilder extends FragmentBuilder<UpdateDialog.UpdateDialogBuilder, UpdateDialogFragment> {
        public UpdateDialog.UpdateDialogBuilder forceShow(boolean force) {
            this.args.putBoolean("forceShow", force);
            return this;
        }

        public UpdateDialog.UpdateDialogBuilder sourceId(String sourceId) {
            this.args.putString("sourceId", sourceId);
            return this;
        }

        public UpdateDialog.UpdateDialogBuilder updateVersion(String updateVersion) {
            this.args.putString("updateVersion", updateVersion);
            return this;
        }

        public UpdateDialog.UpdateDialogBuilder url(String url) {
            this.args.putString("url", url);
            return this;
        }

        public UpdateDialogFragment build() {
            UpdateDialog updateDialog = new UpdateDialog();
            updateDialog.setArguments(this.args);
            return updateDialog;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        this.lifecycleHelper.notifyViewChanged(this);
    }

    @Override // app.dialogs.UpdateDialogFragment
    protected void updateButtons() {
        // Hands the parent's refresh to Threads with an empty token and zero delay instead of
        // calling it directly.
        Threads.postDelayedWithToken("", new Runnable() {
            @Override
            public void run() {
                UpdateDialog.super.updateButtons();
            }
        }, 0L);
    }

    @Override // viewbinding.HasViews
    public <T extends View> T internalFindViewById(int id) {
        View view = this.rootView;
        // Returns null outside the view's lifetime, because rootView is set in onCreateView and
        // cleared in onDestroyView.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
        Bundle args = getArguments();
        if (args != null) {
            // Each field is overwritten only when its key exists, so missing arguments keep the
            // field defaults (false or null).
            if (args.containsKey("forceShow")) {
                this.forceShow = args.getBoolean("forceShow");
            }
            if (args.containsKey("updateVersion")) {
                this.updateVersion = args.getString("updateVersion");
            }
            if (args.containsKey("sourceId")) {
                this.sourceId = args.getString("sourceId");
            }
            if (args.containsKey("url")) {
                this.url = args.getString("url");
            }
        }
        // analytics must be set before super.onCreate and onCreateView, because onCreateView logs
        // the View event with it.
        this.analytics = GoogleAnalyticsTracker.getInstance(getActivity());
        this.downloadCompleteFilter.addAction("download_complete");
        this.downloadProgressFilter.addAction("download_progress");
        super.onCreate(bundle);
        // Registered here and unregistered in onDestroy, so the receivers last for the whole
        // fragment life, not only while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.downloadCompleteReceiver, this.downloadCompleteFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.downloadProgressReceiver, this.downloadProgressFilter);
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.rootView = view;
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.downloadCompleteReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.downloadProgressReceiver);
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
    }
}
