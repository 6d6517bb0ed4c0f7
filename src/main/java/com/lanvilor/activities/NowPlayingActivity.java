package com.lanvilor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.lanvilor.app.R;
import com.lanvilor.bus.BusProvider;
import com.lanvilor.bus.events.PlayerStateChangedEvent;
import com.lanvilor.bus.events.ShareFileReadyEvent;
import com.lanvilor.components.PlaybackController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.fragments.ContentFragment;
import com.lanvilor.fragments.PlaylistFragment;
import com.lanvilor.sdk.wrapper.utils.ActivityUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.share.ShareManager;
import com.lanvilor.utils.ViewUtils;
import com.squareup.otto.Subscribe;

/**
 * Shows the playlist as the master fragment and, outside split mode, opens a preview of a cursor.
 * Both start helpers launch NowPlayingActivity_, which sets playlistManager before this onCreate
 * runs.
 */
public class NowPlayingActivity extends PreviewableSplitActivity {

    private boolean forceOpenPreview = false;
    private boolean closeOnBackPressed = false;

    PlaybackController playlistManager;

    public static Intent createIntent(Context context) {
        // Unlike start(), this asks for the preview to open at once. onCreate clears the flag only
        // when it actually opens the preview.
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
            replaceMasterFragment(new PlaylistFragment());
        }

        Intent intent = getIntent();
        if (intent != null) {
            forceOpenPreview = intent.getBooleanExtra("force_open_preview", false);
            closeOnBackPressed = intent.getBooleanExtra("close_on_back_pressed", false);
        }

        // If the player has no playlist or cursor yet, forceOpenPreview stays set. A later
        // closeOrNavigateBack can then open the preview.
        if (!isSplitMode() && (forceOpenPreview || ViewUtils.isSmallScreen())
                && playlistManager.getPlaylist() != null && playlistManager.getPlaylist().getCursor() != null) {
            // Cleared before opening so one request opens the preview only once.
            forceOpenPreview = false;
            selectInitialCursor();
        }
    }

    @Override
    public final Toolbar getToolbar() {
        return null;
    }

    @Override
    public void onBackPressed() {
        if (ActivityUtils.isActivityAlive(this)) {
            super.onBackPressed();

            // After the default back handling, small screens and callers that passed
            // close_on_back_pressed also finish the activity.
            if (ViewUtils.isSmallScreen() || closeOnBackPressed) {
                finish();
            }
        }
    }

    @Subscribe
    public void onShareFileReady(ShareFileReadyEvent event) {
        ShareManager.getInstance().share(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so bus events posted while paused do not reach this
        // activity.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public final void closeOrNavigateBack() {
        // Same condition as in onCreate but without the playlist checks. selectInitialCursor copes
        // with a missing cursor by opening nothing.
        if (!isSplitMode() && (forceOpenPreview || ViewUtils.isSmallScreen())) {
            forceOpenPreview = false;
            selectInitialCursor();
        } else {
            super.closeOrNavigateBack();
        }
    }

    @Subscribe
    public void onPlaylistChanged(PlayerStateChangedEvent event) {
        // Silent player updates change nothing here. Any other update requests a preview and
        // refreshes the content.
        if (!event.silent) {
            forceOpenPreview = true;
            refreshContent();
        }
    }

    // Открываем курсор выбранного во фрагменте файла, иначе текущий курсор плеера.
    private void selectInitialCursor() {
        final NowPlayingActivity nowPlaying = this;
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
            @Override
            public void run(Activity activity) {
                if (!nowPlaying.isSplitMode()) {
                    Fragment fragment = nowPlaying.getMasterFragment();

                    // Only a ContentFragment master leads to a preview; any other master opens
                    // nothing.
                    if (fragment instanceof ContentFragment) {
                        ContentsCursor cursor = ((ContentFragment) fragment).getCursor();

                        if (cursor != null) {
                            final String selectedId = ((ContentFragment) fragment).getSelectedSourceId();
                            // The fragment's selected file wins. An empty id, or one the cursor
                            // cannot move to, falls through to the player's cursor.
                            if (!TextUtils.isEmpty(selectedId) && cursor.moveToSourceId(selectedId)) {
                                nowPlaying.openPreview(cursor);
                                return;
                            }
                        }

                        // With no playlist, the fragment's own cursor is opened as it stands.
                        if (nowPlaying.playlistManager.getPlaylist() != null) {
                            cursor = nowPlaying.playlistManager.getPlaylist().getCursor();
                        }

                        if (cursor != null) {
                            nowPlaying.openPreview(cursor);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        // Stopped and released only while playing; a paused player is left untouched.
        if (playlistManager.isPlaying()) {
            playlistManager.stop();
            playlistManager.release();
        }

        super.finish();
    }
}
