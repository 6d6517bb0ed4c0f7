package com.lanvilor.fragments;

import injection.ViewChangedListener;
import injection.ViewFinder;
import injection.ViewInjector;
import builders.ComponentBuilder;

import app.dispatch.PaginationCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import app.adapters.BaseContentsAdapter;

import com.lanvilor.app.R;
import com.lanvilor.views.items.ItemsView;
import com.squareup.otto.Subscribe;

import sync.TrashSyncStatusEvent;

import java.util.HashMap;

/**
 * TrashFragment that binds its views after creation; create it through TrashFragmentFactory so
 * arguments are attached.
 */
public final class TrashFragment_
        extends TrashFragment
        implements ViewFinder, ViewChangedListener
{
    public static final int DEFAULT = 0;

    private View rootView_;

    private final ViewInjector viewHelper = new ViewInjector();

    public TrashFragment_() {
        new HashMap<>();
    }

    @Override
    public void H0(View view, Bundle savedInstanceState) {
        viewHelper.notifyViewChanged(this);
    }

    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (rootView_ == null) ? null : (T) rootView_.findViewById(id);
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        // The injector swap lasts only for super.t0 and is undone afterwards.
        ViewInjector previousViewHelper = ViewInjector.replace(viewHelper);
        ViewInjector.register(this);
        e1(true);
        super.t0(savedInstanceState);
        ViewInjector.replace(previousViewHelper);
    }

    @Override
    public View v0(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the parent; keeping it in rootView_ is what lets
        // internalFindViewById find views.
        rootView_ = super.v0(inflater, container, savedInstanceState);
        return rootView_;
    }

    @Override
    public void x0() {
        super.x0();
        rootView_ = null;
        itemsView = null;
    }

    @Subscribe
    public void onTrashSyncStatusUpdated(final TrashSyncStatusEvent event) {
        // Re-declared with @Subscribe so Otto, which scans the registered class's own methods,
        // delivers trash sync events.
        super.onTrashSyncStatusUpdated(event);
    }

    @Override
    public void onViewChanged(final ViewFinder finder) {
        itemsView = finder.internalFindViewById(R.id.items_view);
        BaseContentsAdapter adapter = new BaseContentsAdapter(itemsView.getContext());
        itemsView.changeViewMode(ItemsView.ViewMode.LIST);
        itemsView.setMenuCallback(this);
        itemsView.setOnRefreshListener(new PaginationCallback(this, 3));
        itemsView.setRefreshEnabled(true);
        itemsView.setShowEmptyView(false);
        // The list is display-only, with no context menu and no item interaction.
        itemsView.setContextMenuEnabled(false);
        itemsView.setInteractive(false);
        itemsView.setAdapter(adapter);
        itemsView.showContent();
        Bundle loaderArgs = new Bundle();
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // Fixed loader id 0: the first bind creates it, later binds restart it so the new
        // callbacks get fresh data.
        if (loaderManager.getLoader(0) == null) {
            loaderManager.initLoader(0, loaderArgs, this);
        } else {
            loaderManager.restartLoader(0, loaderArgs, this);
        }
    }

    public static class TrashFragmentFactory extends ComponentBuilder<TrashFragmentFactory, TrashFragment> {

        public TrashFragment build() {
            TrashFragment_ fragment_ = new TrashFragment_();
            fragment_.c1(args);
            return fragment_;
        }
    }

}
