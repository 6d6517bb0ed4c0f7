/*
 * Shows the current playlist in a master/preview split screen and decides when to open a preview
 * of a content cursor. onCreate reads the preview and back-press flags from the saved state or the
 * launching intent. On screens that are not large, it may at once call selectInitialCursor, which
 * posts to the UI thread and shows either the fragment's selected item or the player's cursor. Bus
 * events arrive only between onResume and onPause, and a changed playlist sets forceOpenPreview
 * again. finish stops and releases the shared playback controller when it is playing.
 */
package com.lanvilor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;

import com.lanvilor.app.R;
import events.BusProvider;
import com.lanvilor.bus.events.PlayerStateChangedEvent;
import events.UploadEvent;
import com.lanvilor.components.PlaybackController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.fragments.ContentFragment;
import com.lanvilor.fragments.PlaylistFragment;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import app.share.ShareManager;
import com.lanvilor.utils.ViewUtils;
import com.squareup.otto.Subscribe;

public class NowPlayingActivity extends PreviewableSplitActivity {

    /**
     * Whether the preview should open at the next chance. It is saved across recreation in
     * onSaveInstanceState and cleared each time selectInitialCursor is scheduled.
     */
    private boolean forceOpenPreview = false;
    /**
     * Read only from the launching intent. When it is set, onBackPressed finishes the activity
     * even when the screen is not small.
     */
    private boolean closeOnBackPressed = false;

    /**
     * Assigned by the NowPlayingActivity_ subclass before this class's onCreate runs, and onCreate
     * dereferences it.
     */
    PlaybackController playlistManager;

    public static Intent createIntent(Context context) {
        // Targets the NowPlayingActivity_ subclass, which fills playlistManager. start opens the
        // same screen without the preview flag.
        return new Intent(context, NowPlayingActivity_.class).putExtra("force_open_preview", true);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NowPlayingActivity_.class));
    }

    public static void startPreview(Activity activity) {
        activity.startActivity(createIntent(activity));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split);

        if (savedInstanceState == null) {
            //Если восстанавливается, то фрагменты тоже восстанавливаются и добавлять их не нужно.
            setMasterFragment(new PlaylistFragment());
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A saved state takes precedence over the intent, so a preview that already cleared
            // the flag is not forced again after recreation.
            forceOpenPreview = savedInstanceState != null
                    ? savedInstanceState.getBoolean("force_open_preview", false)
                    : intent.getBooleanExtra("force_open_preview", false);
            closeOnBackPressed = intent.getBooleanExtra("close_on_back_pressed", false);
        }

        // If the player has no playlist or cursor yet, forceOpenPreview stays set. A later
        // closeOrNavigateBack can then open the preview. Split mode is the large-screen layout,
        // where master and preview are shown side by side.
        if (!ViewUtils.isLargeScreen() && (forceOpenPreview || ViewUtils.isSmallScreen())
                && playlistManager.getPlaylist() != null && playlistManager.getPlaylist().getCursor() != null) {
            forceOpenPreview = false;
            selectInitialCursor();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("force_open_preview", forceOpenPreview);
    }

    @Override
    public final Toolbar getToolbar() {
        return null;
    }

    @Override
    public void onBackPressed() {
        if (ViewUtils.isActivityAlive(this)) {
            super.onBackPressed();

            // The parent handles back first. On small screens, or when the caller asked for it,
            // the whole activity then closes.
            if (ViewUtils.isSmallScreen() || closeOnBackPressed) {
                finish();
            }
        }
    }

    @Subscribe
    public void onShareFileReady(UploadEvent event) {
        ShareManager.getInstance().handleShareRequest(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so onShareFileReady and onPlaylistChanged never fire in
        // the background. onPause unregisters before calling super, which mirrors this order.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    public final void closeOrNavigateBack() {
        // Uses the same screen test as onCreate but skips the playlist check. Otherwise it calls
        // the parent's onBackPressed directly, so the finish rules in this class's onBackPressed
        // override are not applied.
        if (!ViewUtils.isLargeScreen() && (forceOpenPreview || ViewUtils.isSmallScreen())) {
            forceOpenPreview = false;
            selectInitialCursor();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onPlaylistChanged(PlayerStateChangedEvent event) {
        // Player updates that keep the playlist change nothing here. A changed playlist requests
        // a preview and refreshes the content.
        if (event.playlistChanged) {
            forceOpenPreview = true;
            updateUI();
        }
    }

    // Открываем курсор выбранного во фрагменте файла, иначе текущий курсор плеера.
    private void selectInitialCursor() {
        final NowPlayingActivity nowPlaying = this;
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
            @Override
            public void run(Activity activity) {
                // The large-screen check runs again inside the posted task, at the moment the task
                // runs. Nothing happens unless the current fragment is a ContentFragment.
                if (!ViewUtils.isLargeScreen()) {
                    Fragment fragment = nowPlaying.getCurrentFragment();

                    if (fragment instanceof ContentFragment) {
                        ContentsCursor cursor = ((ContentFragment) fragment).getCursor();

                        if (cursor != null) {
                            final String selectedId = ((ContentFragment) fragment).getSelectedSourceId();
                            // The fragment's cursor is shown only if it can be moved to the
                            // selected id. An empty id or a failed move falls through to the
                            // player's cursor.
                            if (!TextUtils.isEmpty(selectedId) && cursor.moveToSourceId(selectedId)) {
                                nowPlaying.showCursor(cursor);
                                return;
                            }
                        }

                        // If the player has no playlist, the fragment's own cursor is kept and
                        // shown at whatever position it has, even after a failed moveToSourceId.
                        if (nowPlaying.playlistManager.getPlaylist() != null) {
                            cursor = nowPlaying.playlistManager.getPlaylist().getCursor();
                        }

                        if (cursor != null) {
                            nowPlaying.showCursor(cursor);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        // Stop and release happen only while playing; a controller that is not playing is left as
        // it is.
        if (playlistManager.isPlaying()) {
            playlistManager.stop();
            playlistManager.release();
        }

        super.finish();
    }
}
