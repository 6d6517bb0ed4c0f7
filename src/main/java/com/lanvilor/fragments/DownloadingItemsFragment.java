/*
 * Shows the downloads list in a sectioned items view and keeps it current while the fragment is
 * attached. onCreate makes viewInjector the current OnViewChangedNotifier so this fragment
 * registers as its listener, then restores the previous notifier. onCreateView inflates rootView,
 * and onViewCreated fires onViewChanged, which finds the items view through internalFindViewById,
 * configures it and restarts the downloads loader. Between onAttach and onDetach a local broadcast
 * receiver listens for "download_status" and refreshes progress on a background thread. The
 * builder stores the view type in the arguments that onCreate reads back.
 */
package com.lanvilor.fragments;

import app.dispatch.FilterFactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapters.BaseContentsAdapter;

import com.lanvilor.app.R;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.ItemsView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadingItemsFragment extends DownloadingFragment implements HasViews, OnViewChangedListener {
    public static final int DEFAULT_VALUE = 0;

    private View rootView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private final IntentFilter statusFilter = FilterFactory.create();
    /**
     * On every status broadcast, refreshProgress runs off the main thread; the outer instance is
     * captured and passed in because refreshProgress is called as a static helper of
     * DownloadingFragment.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final DownloadingItemsFragment _this = DownloadingItemsFragment.this;
            PackageUtils.runInBackground(() -> DownloadingFragment.refreshProgress(_this));
        }
    };

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Returns null before onCreateView and after onDestroyView, since rootView is only set
        // between those two callbacks.
        return rootView == null ? null : (T) rootView.findViewById(viewId);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // itemsView is inherited from DownloadingFragment and is assigned here, so it is non-null
        // only between view creation and onDestroyView.
        itemsView = hasViews.internalFindViewById(R.id.items_view);
        final BaseContentsAdapter adapter = new BaseContentsAdapter(itemsView.getContext());
        itemsView.changeViewMode(ItemsView.ViewMode.SECTIONED_LIST);
        itemsView.setItemsListener(this);
        itemsView.setLoadingProgress(IItemsPresenter.LoadingProgress.IF_LOADING);
        itemsView.setShowEmptyView(false);
        itemsView.setAdapter(adapter);

        // The loader id is the hash of the downloads URI narrowed to int, so the same id is reused
        // each time the view is rebuilt; restartLoader discards any earlier loader with that id
        // and starts a fresh query with this fragment as the callbacks.
        LoaderManager.getInstance(this).restartLoader(
                (int) ConvertUtils.hashAll(CloudContract.Downloads.getDownloadsUri()), new Bundle(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Calls onViewChanged on the listeners registered with viewInjector in onCreate, which is
        // only this fragment.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered with the activity's local broadcast manager here and unregistered in
        // onDetach, so status updates arrive only while the fragment is attached.
        statusFilter.addAction("download_status");
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(statusReceiver, statusFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With viewInjector installed as the current notifier, registerOnViewChangedListener
        // attaches this fragment to viewInjector rather than to the notifier that was current
        // before; that one is put back at the end.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        final Bundle args = getArguments();
        // viewType keeps its inherited value when there are no arguments or no "viewType" key.
        if (args != null && args.containsKey("viewType")) {
            viewType = (ViewType) args.getSerializable("viewType");
        }
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_downloading, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping both references releases the old view hierarchy and makes internalFindViewById
        // return null until the next onCreateView.
        rootView = null;
        itemsView = null;
    }

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach, while getActivity still returns the activity the
        // receiver was registered with.
        LocalBroadcastManager.getInstance(getActivity()).
                unregisterReceiver(statusReceiver);
        super.onDetach();
    }

    public static class DownloadingFragmentBuilder extends FragmentBuilder<DownloadingFragmentBuilder, DownloadingFragment> {
        /**
         * Creates the fragment with the argument bundle filled by the setters, typed as the parent
         * DownloadingFragment.
         */
        public DownloadingFragment build() {
            final DownloadingItemsFragment fragment = new DownloadingItemsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public DownloadingFragmentBuilder setViewType(ViewType type) {
            // Stored under the same "viewType" key that onCreate reads.
            args.putSerializable("viewType", type);
            return this;
        }
    }
}
