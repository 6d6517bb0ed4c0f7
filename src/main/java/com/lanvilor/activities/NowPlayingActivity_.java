/*
 * Subclass that the launch helpers actually start. It fills playlistManager from
 * PlaybackController.getInstance before the parent's onCreate uses it, and it reports every
 * setContentView to its own OnViewChangedNotifier. The bus handlers are overridden only to forward
 * to the parent, with @Subscribe kept on them.
 */
package com.lanvilor.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.bus.events.PlayerStateChangedEvent;
import events.UploadEvent;
import com.lanvilor.components.PlaybackController;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NowPlayingActivity_ extends NowPlayingActivity
        implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current for the whole of onCreate, so view-change
        // listeners registered during it attach here. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate, whose playlist checks dereference playlistManager.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks views up through getDelegate() rather than the activity's own findViewById.
        return getDelegate().findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        playlistManager = PlaybackController.getInstance();
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public final void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }


    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    @Subscribe
    public final void onShareFileReady(final UploadEvent event) {
        super.onShareFileReady(event);
    }

    @Override
    @Subscribe
    public final void onPlaylistChanged(final PlayerStateChangedEvent event) {
        super.onPlaylistChanged(event);
    }

}
