/*
 * Extends CloudActivity with generated glue: it binds views after every setContentView, saves and
 * restores pending preview state, listens for local broadcasts and hands many UI calls to
 * DelayedTokenQueue instead of running them inline. During onCreate the activity's own
 * OnViewChangedNotifier is swapped in. As a result, the setContentView run inside super.onCreate
 * calls notifyViewChanged, which looks views up through internalFindViewById and fills the
 * inherited fields in onViewChanged. Four receivers live from onCreate to onDestroy, while the
 * config-loaded and abusive-content receivers live only from onResume to onPause. Most public
 * overrides wrap either the superclass call or a fragment to show in a Runnable posted with a
 * delay argument of 0.
 */
package com.lanvilor;

import app.dialogs.AbusiveDialogFragment;
import app.dialogs.UpdateDialogFragment;
import app.dispatch.FilterFactory;
import app.threading.DelayedTokenQueue;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LambdaGroup;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvilor.activities.AboutFragment_;
import com.lanvilor.activities.PreviewableSplitActivity;
import com.lanvilor.app.ChangeSettingsFragment_;
import com.lanvilor.app.EditProfileActivityFragment_;
import com.lanvilor.app.R;
import com.lanvilor.app.TutorialRootCheckRunnable;
import com.lanvilor.sdk.wrapper.utils.GoalsTracker;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.views.RatingBarView;
import com.lanvilor.views.ReferralBarView;
import com.lanvilor.views.SignInBarView;
import com.lanvilor.views.ToolbarWithActionMode;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import events.FullscreenModeChangeEvent;
import events.ReloginFailedEvent;
import events.ItemsSelectedEvent;
import events.UploadEvent;
import tips.AppTipsManager;

public final class CloudActivity_ extends CloudActivity implements HasViews, OnViewChangedListener {


    /**
     * Notifier owned by this activity. onCreate installs it only while super.onCreate runs, and
     * each setContentView overload fires it, which is the only route by which onViewChanged is
     * reached.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * Paired with syncRequestReceiver. onCreate adds the BROADCAST_ACCESS_DENIED action to
     * whatever FilterFactory.create() returns.
     */
    private final IntentFilter accessDeniedFilter = FilterFactory.create();
    private final BroadcastReceiver syncRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras() can be null for an intent without extras. The empty Bundle fallback
            // gives getBundle something to read, so with no extras params is null and
            // showInfoDialog receives null.
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            final Bundle params = extras.getBundle("SYNC_EXTRAS_REQUEST");
            showInfoDialog(params);
        }
    };
    private final IntentFilter appRootCreatedFilter = new IntentFilter();
    /**
     * Runs on BROADCAST_APP_ROOT_CREATED. It starts the tutorial root check in the background
     * unless PackageUtils.is4sharedReader() returns true, which is the same work
     * initTutorialIfNeeded posts.
     */
    private final BroadcastReceiver newAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!PackageUtils.is4sharedReader()) {
                Log.d("TutorialActivity", "initForNewAccount");
                PackageUtils.runInBackground(TutorialRootCheckRunnable.INSTANCE);
            }
        }
    };
    private final IntentFilter accountRemovedFilter = new IntentFilter();
    /**
     * Runs on the account-removed action. It refreshes through CloudActivity's updateUI, bypassing
     * any override in this class, and then through the controller from getNavController2().
     */
    private final BroadcastReceiver updateUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CloudActivity_.super.updateUI();
            getNavController2().updateUI();
        }
    };
    private final IntentFilter configLoadedFilter = new IntentFilter();
    /**
     * Registered only between onResume and onPause, so the update dialog is never pushed onto the
     * fragment manager while the activity is paused. A config broadcast sent while paused is
     * missed by this receiver.
     */
    private final BroadcastReceiver configLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateDialogFragment.showUpdateDialogIfNeeded(CloudActivity_.this.getSupportFragmentManager());
            CloudActivity_.super.updateUI();
        }
    };
    private final IntentFilter abusiveContentFilter = new IntentFilter();
    /**
     * Same foreground-only lifetime as configLoadedReceiver; the dialog fragment decides for
     * itself whether anything is shown.
     */
    private final BroadcastReceiver abusiveContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AbusiveDialogFragment.showIfNeeded(CloudActivity_.this.getSupportFragmentManager());
        }
    };
    private final IntentFilter changeSettingsFilter = new IntentFilter();
    private final BroadcastReceiver changeSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver does no work inline: RunnableGroup(this, 3) is handed to
            // PackageUtils.runInUIThread with 1000L.
            PackageUtils.runInUIThread(new androidx.activity.RunnableGroup(CloudActivity_.this, 3), 1000L);
        }
    };

    @Override
    public void showEmpty() {
        // Builds the EditProfileActivityFragment_ and shows it through showFragment only when
        // DelayedTokenQueue runs the Runnable, not during this call.
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                PreviewableSplitActivity activity = CloudActivity_.this;
                activity.showFragment(new EditProfileActivityFragment_.Builder().build());
            }
        }, 0);
    }

    @Override
    public void onFolderNameEntered(final String name) {
        // The parameter is final so the anonymous Runnable can capture it; the superclass sees the
        // name only when the queued Runnable runs.
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.onFolderNameEntered(name);
            }
        }, 0);
    }

    @Override
    public void refreshContent() {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.refreshContent();
            }
        }, 0);
    }

    @Override
    public void openChangeSettings() {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                PreviewableSplitActivity activity = CloudActivity_.this;
                activity.showFragment(new ChangeSettingsFragment_.Builder().build());
            }
        }, 0);
    }

    @Override
    public void onSortOrderChanged(final int order, final int sortBy) {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.onSortOrderChanged(order, sortBy);
            }
        }, 0);
    }

    @Override
    protected void checkPlayServices() {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.checkPlayServices();
            }
        }, 0);
    }

    @Override
    public void onRetry() {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            // Posted like the others; shows the fragment built by AboutFragment_.Builder.
            @Override
            public void run() {
                PreviewableSplitActivity activity = CloudActivity_.this;
                activity.showFragment(new AboutFragment_.Builder().build());
            }
        }, 0);
    }

    @Override
    public void showMessage(final String message) {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.showMessage(message);
            }
        }, 0);
    }

    /**
     * OnViewChangedNotifier looks up views through this method, which delegates to q0().
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Asks getDelegate() rather than the window directly; every lookup in onViewChanged comes
        // through here.
        return getDelegate().findViewById(id);
    }

    @Override
    protected void initTutorialIfNeeded() {
        // Posts the same check that newAccountReceiver runs directly, skipped when
        // PackageUtils.is4sharedReader() returns true.
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                if (!PackageUtils.is4sharedReader()) {
                    Log.d("TutorialActivity", "initForNewAccount");
                    PackageUtils.runInBackground(TutorialRootCheckRunnable.INSTANCE);
                }
            }
        }, 0);
    }

    @Override
    public void showDialog(final String title, final String message) {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.showDialog(title, message);
            }
        }, 0);
    }

    @Override
    public void showFavourites() {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.showFavourites();
            }
        }, 0);
    }

    @Override
    public void showFeed() {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.showFeed();
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Keeps the previously installed notifier so it can be put back at the end. Between the
        // two replaceNotifier calls, static registration lands on viewInjector.
        OnViewChangedNotifier injectorState = OnViewChangedNotifier.replaceNotifier(viewInjector);

        Resources resources_ = getResources();
        // Registers this activity with the notifier just installed, so a notifyViewChanged from
        // setContentView reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        resources_.getDimensionPixelSize(R.dimen.pb_actionbar_padding);
        // These inherited fields are set before super.onCreate, so superclass code that runs
        // during it can already use them.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        tipsManager = AppTipsManager.obtain(this);
        GoalsTracker.getInstance(this);
        // Restores the pending preview and add-to-account state written by onSaveInstanceState,
        // whose keys must stay identical to these. Without saved state, each field keeps its
        // default.
        if (savedInstanceState != null) {
            pendingPreview = savedInstanceState.getBoolean("externalView");
            previewSingleFile = savedInstanceState.getBoolean("previewSingleFile");
            pendingUri = (Uri) savedInstanceState.getParcelable("localPreviewUri");
            pendingMimeType = savedInstanceState.getString("localPreviewType");
            pendingAuthInfo = (AuthInfo) savedInstanceState.getSerializable("localPreviewAuthInfo");
            pendingDownloadUri = (Uri) savedInstanceState.getParcelable("downloadPreviewUri");
            pendingSourceId = savedInstanceState.getString("addToAccountFileSourceId");
        }
        // Actions are added here, not where the filters are created. The two foreground-only
        // filters are filled now but registered in onResume, which always follows onCreate.
        accessDeniedFilter.addAction("BROADCAST_ACCESS_DENIED");
        appRootCreatedFilter.addAction("BROADCAST_APP_ROOT_CREATED");
        accountRemovedFilter.addAction("AccountsChangedReceiver.BROADCAST_ACC_REMOVED");
        configLoadedFilter.addAction("ACTION_CONFIG_LOADED");
        abusiveContentFilter.addAction("ACTION_USE_ABUSIVE_CONTENT");
        changeSettingsFilter.addAction("BROADCAST_CHANGE_SETTINGS");
        // Registered before super.onCreate, so broadcasts sent while the superclass initialises
        // are already received. Each of these four is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncRequestReceiver, accessDeniedFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(newAccountReceiver, appRootCreatedFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateUiReceiver, accountRemovedFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(changeSettingsReceiver, changeSettingsFilter);
        // Inflation happens inside this call, and the swapped-in notifier makes its setContentView
        // run onViewChanged.
        super.onCreate(savedInstanceState);

        // Puts the earlier notifier back so later static registrations do not land on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(injectorState);

    }

    @Override
    public void onDestroy() {
        // Unregisters exactly the four receivers registered in onCreate; the other two are handled
        // in onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncRequestReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newAccountReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateUiReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeSettingsReceiver);
        super.onDestroy();
        
    }

    @Subscribe
    @Override
    public void onFullscreenModeChangeEvent(FullscreenModeChangeEvent event) {
        super.onFullscreenModeChangeEvent(event);
    }

    @Subscribe
    @Override
    public void onItemsTrashed(ItemsSelectedEvent db) {
        super.onItemsTrashed(db);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring onResume, which registers after
        // super.onResume, so these two receivers fire only while the activity is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(configLoadedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(abusiveContentReceiver);
        super.onPause();
    }

    @Subscribe
    @Override
    public void onReloginFailed(ReloginFailedEvent event) {
        super.onReloginFailed(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(configLoadedReceiver, configLoadedFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(abusiveContentReceiver, abusiveContentFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys and value types must match what onCreate reads back. AuthInfo goes in with
        // putSerializable and comes back with getSerializable plus a cast.
        super.onSaveInstanceState(outState);
        outState.putBoolean("externalView", pendingPreview);
        outState.putBoolean("previewSingleFile", previewSingleFile);
        outState.putParcelable("localPreviewUri", pendingUri);
        outState.putString("localPreviewType", pendingMimeType);
        outState.putSerializable("localPreviewAuthInfo", pendingAuthInfo);
        outState.putParcelable("downloadPreviewUri", pendingDownloadUri);
        outState.putString("addToAccountFileSourceId", pendingSourceId);
    }

    @Subscribe
    @Override
    public void onShareFileReady(UploadEvent db) {
        super.onShareFileReady(db);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, and a missing id yields null.
        // toolbarWithActionMode must be present because its toolbar is dereferenced below.
        actionModeToolbar = (ToolbarWithActionMode) hasViews.internalFindViewById(R.id.toolbarWithActionMode);
        signInBar = (SignInBarView) hasViews.internalFindViewById(R.id.signInBar);
        ratingBar = (RatingBarView) hasViews.internalFindViewById(R.id.ratingBar);
        referralBar = (ReferralBarView) hasViews.internalFindViewById(R.id.referralBarView);
        contentLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.adsView);
        extraView = hasViews.internalFindViewById(R.id.notificationBar);
        // The toolbar inside ToolbarWithActionMode becomes the support action bar and is also kept
        // in the toolbar field for the layout listener that follows.
        setSupportActionBar(toolbar = actionModeToolbar.getToolbar());
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new MenuUploadLayoutListener(this));
        // LambdaGroup(this, 4) is handed to PackageUtils.runInUIThread with 3000L rather than run
        // during view binding.
        PackageUtils.runInUIThread(new LambdaGroup(this, 4), 3000L);
    }

    @Override
    public void openLocalFile(final String path, final boolean isFile, final boolean fromCloud) {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.openLocalFile(path,isFile,fromCloud);
            }
        }, 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after the superclass has set the content, so every id looked up in onViewChanged
        // can be found; the other two overloads do the same.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void openPath(final String path) {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                // Goes through this class's addFromDevice, which posts again, so the superclass
                // call is queued twice before it runs. extras is null on this route.
                CloudActivity_.this.addFromDevice(path, null);
            }
        }, 0);
    }

    @Override
    public void addFromDevice(final String path, final Bundle extras) {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.addFromDevice(path, extras);
            }
        }, 0);
    }

    @Override
    public void openSettings(final boolean isAccountSettings) {
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                CloudActivity_.super.openSettings(isAccountSettings);
            }
        }, 0);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }


}
