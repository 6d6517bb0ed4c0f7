/*
 * Shows the grouped upload history in a sectioned list and tells the items view its data changed
 * whenever an "upload.list_changed" local broadcast arrives. onCreate makes viewInjector the
 * current OnViewChangedNotifier so this fragment registers as its listener, registers the
 * receiver, and restores the previous notifier. onCreateView inflates rootView, and onViewCreated
 * triggers onViewChanged, which wires itemsView and starts the history loader. The receiver stays
 * registered from onCreate to onDestroy, while the view references are dropped in onDestroyView,
 * so the receiver checks itemsView for null.
 */
package com.lanvilor.fragments;

import app.dispatch.FilterFactory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapters.BaseContentsAdapter;

import com.lanvilor.app.R;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.ItemsView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UploadHistoryFragment extends GrouppedHistoryFragment implements HasViews, OnViewChangedListener {
    public static final int DEFAULT_VALUE = 0;

    private View rootView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private final IntentFilter uploadFilter = FilterFactory.create();
    private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after onDestroyView, when no view exists, so a null itemsView
            // is skipped.
            if (itemsView != null) {
                itemsView.notifyDataChanged();
            }
        }
    };

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Null outside the window from onCreateView to onDestroyView, when rootView is unset.
        return rootView == null ? null : (T) rootView.findViewById(viewId);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        itemsView = hasViews.internalFindViewById(R.id.items_view);
        final BaseContentsAdapter adapter = new BaseContentsAdapter(itemsView.getContext());
        itemsView.changeViewMode(ItemsView.ViewMode.SECTIONED_LIST);
        itemsView.setMenuCallback(this);
        itemsView.setItemsListener(this);
        itemsView.setShowEmptyView(false);
        itemsView.setHighlightCurrentSource(ViewUtils.shouldHighlightCurrentSource());
        itemsView.setAdapter(adapter);

        final Bundle args = new Bundle();
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The loader id is the grouped history URI's hash narrowed to int, so it is the same on
        // every view rebuild.
        final int loaderId = (int) ConvertUtils.hashAll(CloudContract.GroupedHistory.getGroupedHistoryUri());
        final Loader<?> cacheLoader =
                loaderManager.getLoader(loaderId);
        // On first creation initLoader starts the loader; an existing loader for this id is
        // restarted so the rebuilt view gets a fresh query. Either way this fragment receives the
        // callbacks.
        if (cacheLoader == null) {
            loaderManager.initLoader(loaderId,
                    args, this);
        } else {
            loaderManager.restartLoader(loaderId,
                    args, this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While viewInjector is the current notifier, registerOnViewChangedListener adds this
        // fragment to it; the previous notifier is restored at the end of the method.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        uploadFilter.addAction("upload.list_changed");
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and kept until onDestroy, so list changes are received
        // even while no view exists.
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(uploadReceiver, uploadFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_groupped_history, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate.
        LocalBroadcastManager
                .getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // itemsView is inherited; nulling it here is what the receiver's null check relies on.
        itemsView = null;
    }

    public static class UploadHistoryFragmentBuilder
            extends FragmentBuilder<UploadHistoryFragmentBuilder, GrouppedHistoryFragment> {
        public GrouppedHistoryFragment build() {
            // Creates the fragment with the builder's argument bundle, typed as
            // GrouppedHistoryFragment.
            final UploadHistoryFragment fragment = new UploadHistoryFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
