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

import broadcasts.LocalBroadcasts;
import builders.ComponentBuilder;
import intents.IntentFilterFactory;
import app.async.Threads;
import viewbinding.ViewChangeNotifier;
import viewbinding.ViewContainer;

public final class UpdateDialog extends UpdateDialogFragment implements ViewContainer {
    private View rootView;
    private final ViewChangeNotifier lifecycleHelper = new ViewChangeNotifier();
    private final IntentFilter downloadCompleteFilter = IntentFilterFactory.create();
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadComplete((intent.getExtras() != null ? intent.getExtras() : new Bundle()).getString("source_id"));
        }
    };
    private final IntentFilter downloadProgressFilter = new IntentFilter();
    private final BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String string = extras.getString("source_id");
            long loaded = extras.getLong("loaded_size");
            long total = extras.getLong("max_size");
            onDownloadProgress(string, loaded, total);
        }
    };

    public static class UpdateDialogBuilder extends ComponentBuilder<UpdateDialog.UpdateDialogBuilder, UpdateDialogFragment> {
        public UpdateDialog.UpdateDialogBuilder forceShow(boolean force) {
            this.args.putBoolean("forceShow", force);
            return this;
        }

        public UpdateDialog.UpdateDialogBuilder sourceId(String str) {
            this.args.putString("sourceId", str);
            return this;
        }

        public UpdateDialog.UpdateDialogBuilder updateVersion(String str) {
            this.args.putString("updateVersion", str);
            return this;
        }

        public UpdateDialog.UpdateDialogBuilder url(String str) {
            this.args.putString("url", str);
            return this;
        }

        public UpdateDialogFragment build() {
            UpdateDialog updateDialog = new UpdateDialog();
            updateDialog.c1(this.args);
            return updateDialog;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        this.lifecycleHelper.notifyViewChanged(this);
    }

    @Override // app.dialogs.UpdateDialogFragment
    protected void updateButtons() {
        Threads.postDelayedWithToken("", new Runnable() {
            @Override
            public void run() {
                UpdateDialog.super.updateButtons();
            }
        }, 0L);
    }

    @Override // viewbinding.ViewContainer
    public <T extends View> T internalFindViewById(int id) {
        View view = this.rootView;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override // androidx.fragment.app.Fragment
    public void t0(Bundle bundle) {
        ViewChangeNotifier previousState = ViewChangeNotifier.swapState(this.lifecycleHelper);
        Bundle args = G();
        if (args != null) {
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
        this.analytics = GoogleAnalyticsTracker.getInstance(F());
        this.downloadCompleteFilter.addAction("download_complete");
        this.downloadProgressFilter.addAction("download_progress");
        super.t0(bundle);
        LocalBroadcasts.getInstance(F()).registerReceiver(this.downloadCompleteReceiver, this.downloadCompleteFilter);
        LocalBroadcasts.getInstance(F()).registerReceiver(this.downloadProgressReceiver, this.downloadProgressFilter);
        ViewChangeNotifier.swapState(previousState);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.rootView = view;
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void w0() {
        LocalBroadcasts.getInstance(F()).unregisterReceiver(this.downloadCompleteReceiver);
        LocalBroadcasts.getInstance(F()).unregisterReceiver(this.downloadProgressReceiver);
        super.w0();
    }

    @Override // androidx.fragment.app.Fragment
    public void x0() {
        super.x0();
        this.rootView = null;
    }
}
