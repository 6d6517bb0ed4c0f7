/*
 * Adds paging hooks to SearchFragment: lastCount and loadingNextData survive recreation, and a
 * local broadcast receiver turns "page_changed" broadcasts into onPageChanged calls. The receiver
 * is registered at the end of onCreate and unregistered at the start of onDestroy, so it is active
 * only between them. onCreate swaps in pageTracker around super.onCreate, and onViewCreated later
 * notifies it. View lookups go through rootView, which is set by onCreateView and cleared by
 * onDestroyView.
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

public final class PagedSearchFragment extends SearchFragment implements HasViews {
    private final OnViewChangedNotifier pageTracker = new OnViewChangedNotifier();
    private final IntentFilter receiverFilter = IntentFilters.newIntentFilter();
    private final BroadcastReceiver pageChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as page index 0 and page count 0; onPageChanged still passes its
            // page test for these values, since 0 > 0 - 5.
            Bundle arguments = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            int currentPageIndex = arguments.getInt("page_index");
            int pageCount = arguments.getInt("page_count");
            onPageChanged(currentPageIndex, pageCount);
        }
    };
    private View rootView;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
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
        // Returns null before the view is created and after onDestroyView clears rootView.
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        OnViewChangedNotifier originalTracker = OnViewChangedNotifier.replaceNotifier(this.pageTracker);
        // Restored before super.onCreate, so the fields already hold the saved paging state when
        // onStart, a page change or a load result reads them.
        if (savedInstanceState != null) {
            this.lastCount = savedInstanceState.getInt("lastLoadingOffset");
            this.loadingNextData = savedInstanceState.getBoolean("isLoadingNextData");
        }

        this.receiverFilter.addAction("page_changed");
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.pageChangedReceiver, this.receiverFilter);
        // Putting the previous notifier back keeps pageTracker from collecting registrations made
        // outside this fragment's creation.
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
