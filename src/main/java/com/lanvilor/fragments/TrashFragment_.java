/*
 * Subclass of TrashFragment that keeps the parent's view as its root and configures the list once
 * that view exists, through the AndroidAnnotations view-change notifier. onCreate installs its own
 * notifier around super.onCreate so this fragment registers as a listener. onViewCreated then
 * fires onViewChanged, which sets up itemsView as a non-interactive pull-to-refresh list and
 * starts or restarts loader 0. The nested factory builds this subclass with the builder's
 * arguments.
 */
package com.lanvilor.fragments;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.FragmentBuilder;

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

public final class TrashFragment_
        extends TrashFragment
        implements HasViews, OnViewChangedListener
{
    public static final int DEFAULT = 0;

    /**
     * Root returned by the parent's onCreateView; lookups return null while it is null.
     */
    private View rootView_;

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public TrashFragment_() {
        new HashMap<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewHelper.notifyViewChanged(this);
    }

    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (rootView_ == null) ? null : (T) rootView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround the listener registration and super.onCreate; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the parent's own view as the root, so internalFindViewById searches the parent's
        // layout.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView_ = null;
        // itemsView belongs to the destroyed view, so it is cleared along with the root.
        itemsView = null;
    }

    @Subscribe
    public void onTrashSyncStatusUpdated(final TrashSyncStatusEvent event) {
        super.onTrashSyncStatusUpdated(event);
    }

    @Override
    public void onViewChanged(final HasViews finder) {
        // Everything below relies on the parent's layout containing items_view.
        itemsView = finder.internalFindViewById(R.id.items_view);
        BaseContentsAdapter adapter = new BaseContentsAdapter(itemsView.getContext());
        itemsView.changeViewMode(ItemsView.ViewMode.LIST);
        itemsView.setMenuCallback(this);
        // Pull-to-refresh goes to a PaginationCallback bound to this fragment with the argument 3.
        itemsView.setOnRefreshListener(new PaginationCallback(this, 3));
        itemsView.setRefreshEnabled(true);
        itemsView.setShowEmptyView(false);
        // Items get no context menu and no interaction, and no empty view is shown.
        itemsView.setContextMenuEnabled(false);
        itemsView.setInteractive(false);
        itemsView.setAdapter(adapter);
        // Content is shown right away, before the loader delivers anything.
        itemsView.showContent();
        Bundle loaderArgs = new Bundle();
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // Fixed loader id 0; an existing loader is restarted so the new view gets fresh data.
        if (loaderManager.getLoader(0) == null) {
            loaderManager.initLoader(0, loaderArgs, this);
        } else {
            loaderManager.restartLoader(0, loaderArgs, this);
        }
    }

    public static class TrashFragmentFactory extends FragmentBuilder<TrashFragmentFactory, TrashFragment> {

        public TrashFragment build() {
            TrashFragment_ fragment_ = new TrashFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
