/*
 * Binds the upload and cancel buttons of SelectCameraPhotoFragment to their click handlers and
 * keeps its destFolderId and savedState across recreation. onCreate installs a private notifier
 * and registers the fragment on it. onCreateView stores the root view, and onViewCreated fires the
 * notifier, so onViewChanged looks the buttons up in that root. onSaveInstanceState and onCreate
 * use the same two bundle keys, and onDestroyView drops every view reference.
 */
package com.lanvilor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvilor.app.R;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import bus.ActionModeStateEvent;

public final class SelectCameraPhotoFragment_
        extends SelectCameraPhotoFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped so that registerOnViewChangedListener adds this fragment to
        // onViewChangedNotifier_ rather than to the outer one. The previous notifier is put back
        // after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fields are restored before super.onCreate, so the parent's onCreate already sees
        // destFolderId and savedState. The keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            destFolderId = savedInstanceState.getString("destFolderId");
            savedState = savedInstanceState.getBundle("savedState");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has stored the root, and again after onDestroyView
        // clears it.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no views after they are destroyed. onViewChanged sets the
        // buttons again for the next view.
        contentView_ = null;
        uploadButton = null;
        cancelButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on this fragment through the listener that onCreate registered.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        uploadButton = ((Button) hasViews.internalFindViewById(R.id.uploadButton));
        cancelButton = ((Button) hasViews.internalFindViewById(R.id.cancelButton));
        hasViews.internalFindViewById(R.id.actionsLayout);
        cancelButton.setOnClickListener(view -> onCancelClicked());
        uploadButton.setOnClickListener(view -> onUploadClicked());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("destFolderId", destFolderId);
        savedInstanceState.putBundle("savedState", savedState);
    }

    @Override
    @Subscribe
    public void onActionModeStateChanged(ActionModeStateEvent actionModeEvent) {
        super.onActionModeStateChanged(actionModeEvent);
    }
}
