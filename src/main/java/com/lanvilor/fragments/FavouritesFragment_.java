/*
 * Subclass of FavouritesFragment that inflates the items layout, reads a boolean resource and
 * wires up the list once the view exists, using the AndroidAnnotations view-change notifier.
 * onCreate installs its own notifier around super.onCreate so the listener registers with it.
 * onViewCreated then fires onViewChanged, which looks up itemsView, configures it and starts or
 * restarts the favourites loader. internalFindViewById searches only the root kept from
 * onCreateView, and onDestroyView drops that root together with itemsView. The nested factory
 * builds this subclass with the builder's arguments.
 */
package com.lanvilor.fragments;

import events.TabTapAgainEvent;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import app.adapters.BaseContentsAdapter;

import com.lanvilor.app.R;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.ItemsView;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.FragmentBuilder;

import java.util.HashMap;

public final class FavouritesFragment_
        extends com.lanvilor.fragments.FavouritesFragment
        implements HasViews, OnViewChangedListener
{
    public static final int DEFAULT = 0;

    /**
     * Root inflated in onCreateView; it is null before that and after onDestroyView, and lookups
     * then return null.
     */
    private View rootView_;

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public FavouritesFragment_() {
        new HashMap<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs onViewChanged with this fragment as the view finder.
        viewHelper.notifyViewChanged(this);
    }

    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment.
        return (rootView_ == null) ? null : (T) rootView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must surround the listener registration and super.onCreate so both go
        // to this instance's helper; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // getActivity() must be non-null here, since the resources are read from it.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        {
            // Set from the collapse_navigation_tabs resource before super.onCreate runs, so the
            // parent's onCreate already sees it.
            controlsNavigation = resources_.getBoolean(R.bool.collapse_navigation_tabs);
        }
        // The options menu is declared before the parent's onCreate.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view_ = inflater.inflate(R.layout.fragment_items_view, container, false);
        rootView_ = view_;
        return view_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView_ = null;
        // itemsView belongs to the destroyed view, so it is cleared along with the root.
        itemsView = null;
    }

    @Subscribe
    public void onTabTapAgainEvent(final TabTapAgainEvent event) {
        super.onTabTapAgainEvent(event);
    }

    @Override
    public void onViewChanged(final HasViews finder) {
        // Everything below relies on the layout containing items_view.
        itemsView = finder.internalFindViewById(R.id.items_view);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.tabs_saved);
        }
        // Starts in sectioned list mode.
        itemsView.changeViewModeWithMenu(ItemsView.ViewMode.SECTIONED_LIST);

        itemsView.setMenuCallback(this);
        itemsView.setItemsListener(this);
        // The loading indicator shows only while loading, and no empty view is shown.
        itemsView.setLoadingProgress(IItemsPresenter.LoadingProgress.IF_LOADING);
        itemsView.setShowEmptyView(false);

        BaseContentsAdapter adapter = new BaseContentsAdapter(itemsView.getContext());
        itemsView.setNewAdapter(adapter);
        itemsView.setHighlightCurrentSource(ViewUtils.shouldHighlightCurrentSource());
        itemsView.setChoiceModeListener(new FavouritesChoiceListener(this));
        Bundle loaderArgs = new Bundle();
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The loader id is the favourites URI's hash narrowed to int, so it is the same on every
        // call; an existing loader is restarted so the new view gets fresh data.
        int id = (int) ConvertUtils.hashAll(CloudContract.Favourites.getFavouritesUri());
        if (loaderManager.getLoader(id) == null) {
            loaderManager.initLoader(id, loaderArgs, this);
        } else {
            loaderManager.restartLoader(id, loaderArgs, this);
        }
    }

    public static class FavouritesFragmentFactory extends FragmentBuilder<FavouritesFragmentFactory, FavouritesFragment> {

        /**
         * Returns the subclass, not the parent, with the arguments collected by the builder.
         */
        public FavouritesFragment build() {
            FavouritesFragment_ fragment_ = new FavouritesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
