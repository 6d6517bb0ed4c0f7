/*
 * Extends the file popup-menu fragment with page-change handling and view lookup for injected
 * views. During onCreate it restores the paging state (lastCount, loadingNextData) that
 * onSaveInstanceState wrote, and registers pageChangedReceiver with LocalBroadcastManager for the
 * "page_changed" action. onDestroy unregisters it. Each broadcast's page index and page count are
 * forwarded to onPageChanged through the SearchFragment type. rootView is set from onCreateView
 * until onDestroyView and backs internalFindViewById.
 */
package com.lanvilor.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import app.dispatch.IntentFilters;
import app.preview.FilePopupMenuFragment;

public final class PagedItemsFragment extends FilePopupMenuFragment implements HasViews {
    /**
     * Collects the view listeners registered while super.onCreate runs; onViewCreated fires them
     * once the view exists.
     */
    private final OnViewChangedNotifier pageTracker = new OnViewChangedNotifier();
    private final IntentFilter receiverFilter = IntentFilters.newIntentFilter();
    private final BroadcastReceiver pageChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras reads as an empty Bundle, so getInt yields 0 for both
            // values instead of failing on null.
            Bundle arguments = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            int currentPageIndex = arguments.getInt("page_index");
            int pageCount = arguments.getInt("page_count");
            ((SearchFragment) PagedItemsFragment.this).onPageChanged(currentPageIndex, pageCount);
        }
    };
    private View rootView;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys onCreate reads before super.onCreate, so a recreated fragment resumes
        // paging from the saved offset and flag.
        outState.putInt("lastLoadingOffset", this.lastCount);
        outState.putBoolean("isLoadingNextData", this.loadingNextData);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.pageTracker.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups in those spans return null
        // instead of searching a released view.
        return (T) (this.rootView == null ? null : this.rootView.findViewById(id));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // pageTracker is the current notifier only while super.onCreate runs, and the previous one
        // is put back at the end, so listeners registered during creation attach to this
        // fragment's tracker.
        OnViewChangedNotifier originalTracker = OnViewChangedNotifier.replaceNotifier(this.pageTracker);
        if (savedInstanceState != null) {
            this.lastCount = savedInstanceState.getInt("lastLoadingOffset");
            this.loadingNextData = savedInstanceState.getBoolean("isLoadingNextData");
        }

        this.receiverFilter.addAction("page_changed");
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.pageChangedReceiver, this.receiverFilter);
        OnViewChangedNotifier.replaceNotifier(originalTracker);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.pageChangedReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
    }
}
