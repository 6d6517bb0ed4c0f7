/*
 * Supplies SelectLocalFilesFragment with its layout and views and preserves its state.
 * onCreateView inflates the layout and keeps the root, and onViewCreated then triggers
 * onViewChanged, which finds both buttons and the actions layout and attaches their click
 * listeners. onSaveInstanceState writes four fields that onCreate restores before the parent
 * onCreate runs, and onDestroyView clears the view references.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.squareup.otto.Subscribe;

import bus.ActionModeStateEvent;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class SelectLocalFilesFragment_ extends SelectLocalFilesFragment
        implements HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SelectLocalFilesFragment_() {
        new HashMap<>();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept for internalFindViewById, which looks up views only inside this
        // fragment's layout.
        return contentView_ = inflater.inflate(R.layout.fragment_select_local_files, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onViewChangedNotifier_.notifyViewChanged(this);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references so the fragment does not hold on to a destroyed view
        // hierarchy.
        contentView_ = null;
        doneButton = null;
        secondaryButton = null;
        contentView = null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fields are restored before super.onCreate, so the parent sees the saved folder,
        // dialog type, action and feed flag.
        if (savedInstanceState != null) {
            folderId = savedInstanceState.getString("destFolderId");
            dialogType = savedInstanceState.getInt("dialogType");
            intentAction = savedInstanceState.getString("gaInfoStr");
            openFeed = savedInstanceState.getBoolean("openFeedOnUpload");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after it has been destroyed.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads back.
        outState.putString("destFolderId", folderId);
        outState.putInt("dialogType", dialogType);
        outState.putString("gaInfoStr", intentAction);
        outState.putBoolean("openFeedOnUpload", openFeed);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        doneButton = (Button) hasViews.internalFindViewById(R.id.uploadButton);
        secondaryButton = (Button) hasViews.internalFindViewById(R.id.cancelButton);
        contentView = hasViews.internalFindViewById(R.id.actionsLayout);
        // Lookups of all three views come before any listener is attached, so both buttons must
        // exist in the layout.
        secondaryButton.setOnClickListener(new com.artifex.mupdfdemo.SecondaryClickListener(this, 4));
        doneButton.setOnClickListener(new ClickHandler(this, 2));
    }

    @Override
    @Subscribe
    public void onActionModeStateChanged(ActionModeStateEvent actionModeStateChangedEvent) {
        super.onActionModeStateChanged(actionModeStateChangedEvent);
    }
}
