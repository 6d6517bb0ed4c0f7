/*
 * The concrete book preview that Builder creates, adding view-injection wiring, saved search state
 * and four local broadcast receivers to BookPreviewFragment. onCreate swaps in its own
 * OnViewChangedNotifier around super.onCreate, so when onViewCreated later notifies it,
 * onViewChanged runs setupSearchBox, which opens the book. The receivers for settings, file
 * changes, upload status and renames live from onCreate to onDestroy, and each forwards to
 * applyIntentSettings, refreshMenu or onFileRenamed. openBook and updateUI are handed to
 * DelayedTokenQueue with zero delay instead of being called directly.
 */
package app.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dispatch.FilterFactory;
import app.threading.DelayedTokenQueue;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.androidannotations.api.builder.FragmentBuilder;
import events.ChaptersShownEvent;
import events.ItemsSelectedEvent;
import events.PageSelectedEvent;
import events.SearchInBookEvent;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.lanvilor.sdk.upload.UploadInfo;
import com.squareup.otto.Subscribe;

import java.util.Objects;

public final class BroadcastBookFragment extends BookPreviewFragment implements HasViews, OnViewChangedListener {
    public static final int DEFAULT_FLAGS2 = 0;
    /**
     * Refreshes the menu when a change names this book's source id as original_id. A broadcast
     * without extras is read from an empty bundle, so its keys come back null.
     */
    private final BroadcastReceiver fileChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            String fromFileId = bundle.getString("original_id");
            bundle.getString("new_id");
            PreviewFragment fragment = BroadcastBookFragment.this;
            if (TextUtils.equals(fragment.getSourceId(), fromFileId)) {
                fragment.refreshMenu();
            }
        }
    };
    private final IntentFilter fileChangeFilter = new IntentFilter();
    private View rootView;
    /**
     * Forwards the id and the old and new names; onFileRenamed decides whether this book is
     * affected.
     */
    private final BroadcastReceiver renameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            String fileId = bundle.getString("original_id");
            String oldFileName = bundle.getString("original_name");
            String newFileName = bundle.getString("new_name");
            BroadcastBookFragment.this.onFileRenamed(fileId, oldFileName, newFileName);
        }
    };
    private final IntentFilter renameFilter = new IntentFilter();
    /**
     * Every settings broadcast goes to applyIntentSettings, which applies only the extras the
     * intent carries.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastBookFragment.this.applyIntentSettings(intent);
        }
    };
    /**
     * Built by FilterFactory; onCreate adds the settings-changed action to it.
     */
    private final IntentFilter settingsFilter = FilterFactory.create();
    /**
     * Only status-type messages are handled. The queued, waiting, cancelled, failed and paused
     * states refresh the menu when the upload's cached file name equals this book's source id, and
     * every other state is ignored.
     */
    private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            if (intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = new Bundle();
            }
            String type = bundle.getString("status.type");
            UploadInfo info = (UploadInfo) bundle.getParcelable("upload.info");
            PreviewFragment fragment = BroadcastBookFragment.this;
            Objects.requireNonNull(fragment);
            Objects.requireNonNull(type);
            if (type.equals("status.type.status")) {
                switch (info.getStatus()) {
                    case IN_QUEUE:
                    case WAIT_CONNECT:
                    case CANCEL:
                    case ERROR:
                    case PAUSED:
                        if (TextUtils.equals(info.getCachedFileName(), fragment.getSourceId())) {
                            fragment.refreshMenu();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    };
    private final IntentFilter uploadFilter = new IntentFilter();
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones onCreate reads back.
        outState.putBoolean("showSearchBox", this.searchShown);
        outState.putString("mSearchQuery", this.searchQuery);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fires onViewChanged, and through it setupSearchBox, once the view exists.
        this.viewInjector.notifyViewChanged(this);
    }

    @Override
    public void openBook(final String sourceId) {
        // The base openBook is queued with zero delay rather than called inline.
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                BroadcastBookFragment.super.openBook(sourceId);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = this.rootView;
        // Returns null before onCreateView and after onDestroyView clears the root view.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    @Subscribe
    public void onChaptersShown(ChaptersShownEvent event) {
        super.onChaptersShown(event);
    }

    @Override
    @Subscribe
    public void onItemsTrashed(ItemsSelectedEvent event) {
        super.onItemsTrashed(event);
    }

    @Override
    @Subscribe
    public void onPageSelectedShown(PageSelectedEvent event) {
        super.onPageSelectedShown(event);
    }

    @Override
    @Subscribe
    public void onSearchInBook(SearchInBookEvent event) {
        super.onSearchInBook(event);
    }

    @Override
    public void onViewChanged(HasViews view) {
        setupSearchBox();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent notifier is saved and put back at the end, so only listeners registered in
        // between, this fragment included, attach to viewInjector.
        OnViewChangedNotifier parentInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        // Search state is restored before super.onCreate; a fresh start keeps the constructor's
        // defaults.
        if (savedInstanceState != null) {
            this.searchShown = savedInstanceState.getBoolean("showSearchBox");
            this.searchQuery = savedInstanceState.getString("mSearchQuery");
        }
        // The actions are added before the receivers below are registered with these filters.
        this.settingsFilter.addAction("BookSettingsController.SETTINGS_CHANGED");
        this.fileChangeFilter.addAction("file_change_source_id");
        this.uploadFilter.addAction("upload.status");
        this.renameFilter.addAction("file_renamed");
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        // Receivers registered here must stay paired with the unregistrations in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.settingsReceiver, this.settingsFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.fileChangeReceiver, this.fileChangeFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.uploadReceiver, this.uploadFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.renameReceiver, this.renameFilter);
        OnViewChangedNotifier.replaceNotifier(parentInjector);
    }

    @Override
    public void updateUI() {
        // Deferred in the same way as openBook; when it runs, the base updateUI checks the
        // activity again.
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                BroadcastBookFragment.super.updateUI();
            }
        }, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that internalFindViewById can search the fragment's own view.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.settingsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.fileChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.uploadReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.renameReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView, which resets the book view, so view lookups return
        // null from then on.
        this.rootView = null;
    }

    /**
     * build always returns this subclass with the builder's arguments, which need a file_path for
     * openBook to load anything.
     */
    public static class Builder extends FragmentBuilder<Builder, BookPreviewFragment> {
        public BookPreviewFragment build() {
            BroadcastBookFragment f = new BroadcastBookFragment();
            f.setArguments(this.args);
            return f;
        }
    }
}
