/*
 * Concrete fragment that inflates the layout and wires the ItemsView in onCreateView, serves view
 * lookups from rootView through an OnViewChangedNotifier, and saves and restores the base
 * fragment's fields. Fields are restored in onCreate, before super.onCreate and before
 * onCreateView calls setupItemsView, and a restored argsLoaded of true stops readArguments from
 * overwriting them with the arguments. Builder creates it with arguments.
 */
package com.lanvilor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bus.ActionModeStateEvent;
import bus.BackPressedEvent;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.lanvilor.views.items.ItemsView;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

/**
 * Concrete fragment that saves state, finds views through OnViewChangedNotifier and redeclares the bus
 * methods.
 */
public final class LocalFilesScreen
        extends LocalFilesFragment
        implements HasViews {

    public static final int DEFAULT_FLAGS = 0;

    private View rootView;
    private final OnViewChangedNotifier stateHelper = new OnViewChangedNotifier();

    public LocalFilesScreen() {
        new HashMap<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each base field that drives loading is written under its own key; viewMode and
        // scrollPositions are stored as Serializable.
        outState.putBoolean("mArgLoaded", this.argsLoaded);
        outState.putString("mCurrentFolderArg", this.currentFolder);
        outState.putInt("mViewType", this.viewType);
        outState.putInt("mMultiSelectType", this.multiSelectType);
        outState.putBoolean("mAvatarsOnly", this.avatarsOnly);
        outState.putBoolean("mSoleFile", this.soleFile);
        outState.putSerializable("mViewMode", this.viewMode);
        outState.putSerializable("savedScrollPositions", this.scrollPositions);
        outState.putBoolean("isUriChanged", this.uriChanged);
        outState.putString("mSelectedFile", this.selectedFile);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // stateHelper is the current notifier for the duration of super.onCreate, so listeners
        // registered then attach to it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.stateHelper);

        // Fields are set before super.onCreate, so base setup already sees the restored state
        // instead of the defaults.
        if (savedInstanceState != null) {
            this.argsLoaded = savedInstanceState.getBoolean("mArgLoaded");
            this.currentFolder = savedInstanceState.getString("mCurrentFolderArg");
            this.viewType = savedInstanceState.getInt("mViewType");
            this.multiSelectType = savedInstanceState.getInt("mMultiSelectType");
            this.avatarsOnly = savedInstanceState.getBoolean("mAvatarsOnly");
            this.soleFile = savedInstanceState.getBoolean("mSoleFile");
            this.viewMode = (ItemsView.ViewMode) savedInstanceState.getSerializable("mViewMode");
            this.scrollPositions = (HashMap<String, Integer>) savedInstanceState.getSerializable(
                    "savedScrollPositions");
            this.uriChanged = savedInstanceState.getBoolean("isUriChanged");
            this.selectedFile = savedInstanceState.getString("mSelectedFile");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Tells the registered listeners that the views exist; internalFindViewById resolves their
        // ids against rootView.
        this.stateHelper.notifyViewChanged(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutId(), container, false);

        // setupItemsView runs before rootView is assigned, so it finds its views in the inflated
        // view it receives rather than through internalFindViewById.
        this.setupItemsView(view);
        this.rootView = view;

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared so that lookups made after the view is destroyed return null.
        this.rootView = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (this.rootView == null) ? null : this.rootView.findViewById(id);
    }

    @Override
    @Subscribe
    public void onBackPressedEvent(BackPressedEvent event) {
        // Declared again with @Subscribe and delegated to the base; the event is passed as null
        // because the base method does not read it.
        super.onBackPressedEvent(null);
    }

    @Override
    @Produce
    public ActionModeStateEvent produceActionModeStateChanged() {
        // Declared again with @Produce and returns the base state unchanged.
        return super.produceActionModeStateChanged();
    }

    public static class Builder extends FragmentBuilder<Builder, LocalFilesFragment> {

        public LocalFilesFragment build() {
            // Returns a LocalFilesScreen carrying the builder's args, which readArguments later
            // copies into the fields.
            LocalFilesScreen fragment = new LocalFilesScreen();
            fragment.setArguments(this.args);
            return fragment;
        }
    }
}
