/*
 * Concrete file list fragment that defers several parent methods (file and source preview, title
 * bar update and argument handling) to the main thread through UiThreadExecutor with zero delay,
 * so the parent code runs after the current call returns. From onCreate to onDestroy it listens
 * for a local user-info-loaded broadcast and then reloads the package-data folder while a root
 * folder is shown. View lookups go through the root view kept from onCreateView, and Factory
 * builds instances that carry the builder's arguments.
 */
package com.lanvilor;

import app.dispatch.FilterFactory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import events.TabTapAgainEvent;
import bus.UnsubscribeEvent;

import com.lanvilor.client.CloudItem;
import com.lanvilor.utils.UserUtils;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FilesFragment extends FileListFragment implements HasViews {
    public static final int BASE_MENU_ID = 0;

    private View itemsRootView;

    private final OnViewChangedNotifier eventBusRegistry = new OnViewChangedNotifier();

    private final IntentFilter userInfoFilter = FilterFactory.create();
    /**
     * Reloads only when a root folder is shown; in a subfolder the broadcast is ignored.
     */
    private final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentFolder != null && CloudItem.isRootFolderId(currentFolder.getSourceId()))
                loadFolder(UserUtils.getPackageData());
        }
    };

    @Override
    protected void openFilePreview() {
        // The parent call is posted to the main thread, so it runs after this method has returned
        // and not before.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FilesFragment.super.openFilePreview();
            }
        }, 0L);
    }

    @Override
    protected void openSourcePreview() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FilesFragment.super.openSourcePreview();
            }
        }, 0L);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Notifies the listeners that were registered on eventBusRegistry during onCreate that the
        // view now exists.
        this.eventBusRegistry.notifyViewChanged(this);
    }

    @Override
    public void updateTitleBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FilesFragment.super.updateTitleBar();
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Returns null until onCreateView has finished and again after onDestroyView.
        if (this.itemsRootView == null) {
            return null;
        }
        return this.itemsRootView.findViewById(id);
    }

    @Override
    @Subscribe
    public void onTabTapAgainEvent(final TabTapAgainEvent event) {
        super.onTabTapAgainEvent(event);
    }

    @Override
    @Subscribe
    public void onUnsubscribeEvent(final UnsubscribeEvent event) {
        super.onUnsubscribeEvent(event);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in while super.onCreate runs, so registrations
        // made there go to eventBusRegistry; the previous notifier is put back at the end.
        final OnViewChangedNotifier oldInjector = OnViewChangedNotifier.replaceNotifier(this.eventBusRegistry);
        // The action is added before the receiver is registered below, so the registration covers
        // it.
        this.userInfoFilter.addAction("BROADCAST_USER_INFO_LOADED");
        super.onCreate(savedInstanceState);

        // Registered with the local broadcast manager, which delivers only broadcasts sent within
        // this app's process; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.userInfoReceiver, this.userInfoFilter);
        OnViewChangedNotifier.replaceNotifier(oldInjector);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View ret = inflater.inflate(getLayoutId(), container, false);
        // itemsRootView is set only after setupItemsView, so internalFindViewById returns null for
        // lookups made during setup.
        setupItemsView(ret);
        this.itemsRootView = ret;
        return ret;
    }

    @Override
    public void handleArguments() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FilesFragment.super.handleArguments();
            }
        }, 0L);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.userInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only after super.onDestroyView, which detaches itemsView first.
        this.itemsRootView = null;
    }

    public static class Factory extends FragmentBuilder<Factory, FileListFragment> {
        /**
         * The builder's accumulated args bundle becomes the fragment's arguments.
         */
        public FileListFragment build() {
            final FilesFragment ret = new FilesFragment();
            ret.setArguments(args);
            return ret;
        }
    }
}
