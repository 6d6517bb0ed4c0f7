/*
 * Inflates the media_player layout and binds its time labels, seek bar and previous, next and
 * play-pause buttons to the shared PlaybackController. The controller reports state changes
 * through playerListener. That listener refreshes the button and progress on the UI thread,
 * forwards each state to the optional listeners, and moves to another track in the background on
 * states 7 and 8. Progress refresh schedules itself: updateProgress returns the next delay, and
 * Handler message 1 calls it again for as long as the view is attached. Attaching takes the
 * controller's listener and foreground mode; detaching gives up the listener, ends the refresh
 * loop and may put the controller into background mode.
 */
package com.lanvilor.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvilor.activities.LockingActivity;
import com.lanvilor.app.R;
import com.lanvilor.components.IMediaPlayer;
import com.lanvilor.components.PlaybackController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.ViewUtils;

public class MediaPlayerLayout extends FrameLayout {

    private TextView currentTimeView;
    private TextView totalTimeView;

    private SeekBar progressBar;

    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton playPauseButton;

    /**
     * Optional callbacks set by the public setters. Either may be null, and both are checked
     * before each call.
     */
    TrackListener trackListener;
    StateListener stateListener;

    PlaybackController player;
    private final IMediaPlayer.PlayerListener playerListener;
    /**
     * True while the user drags the thumb. updateProgress skips all view updates then, so the bar
     * is not reset under the finger.
     */
    private boolean seeking = false;

    /**
     * Each thread that calls handlers.get() gets its own Handler, built on that thread's Looper.
     * Message 1 runs updateProgress and reschedules itself with the returned delay, which forms
     * the refresh loop.
     */
    private ThreadLocal<Handler> handlers = new ThreadLocal<Handler>() {
        @Override
        protected Handler initialValue() {
            return new Handler() {
                @Override
                public final void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            long next = updateProgress();
                            scheduleProgressUpdate(next);
                            break;
                    }
                }
            };
        }
    };

    /**
     * Registered for local "state_changed" broadcasts only between attach and detach.
     */
    private final StateReceiver stateReceiver = new StateReceiver(this);

    public MediaPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come first, because the findViewById calls below look up children that
        // this call adds.
        inflate(context, R.layout.media_player, this);
        player = PlaybackController.getInstance();
        // Foreground mode while the layout shows the player; onDetachedFromWindow may switch it
        // back to background.
        player.setBackgroundMode(false);
        playerListener = new IMediaPlayer.PlayerListener() {
            @Override
            public final void onPlayerStateChanged(IMediaPlayer player, final int state) {
                // View work is posted to the UI thread, so the Handler used by
                // scheduleProgressUpdate is the UI thread's. The 1 ms delay restarts the refresh
                // loop almost at once.
                PackageUtils.runInUIThread(new Runnable() {
                    @Override
                    public final void run() {
                        updatePlayButton();
                        updateProgress();
                        scheduleProgressUpdate(1L);
                    }
                });
                // Both listeners are called on the callback's own thread, not inside the posted UI
                // runnable.
                if (stateListener != null) {
                    stateListener.onStateChanged(state);
                }
                switch (state) {
                    case 2:
                        if (trackListener != null) {
                            trackListener.onTrackChanged(MediaPlayerLayout.this.player.getCurrentSourceId());
                        }
                        break;
                    // State 7 forces the forward direction and falls through into state 8. State 8
                    // on its own reuses the last direction kept in autoPlay, so after playPrevious
                    // it moves back again.
                    case 7:
                        autoPlay = true;
                        // falls through
                    case 8:
                        PackageUtils.runInBackground(new Runnable() {
                            @Override
                            public final void run() {
                                if (autoPlay) {
                                    playNext(true);
                                } else {
                                    playPrevious(true);
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public final void onPlayerProgress(IMediaPlayer player, int percent) {
            }

            @Override
            public final void onPlayerError(IMediaPlayer player, int what, int extra) {
            }

            @Override
            public final void onPlayerTypeChanged(IMediaPlayer player, PlayerType playertype) {
            }
        };
        player.setListener(playerListener);

        currentTimeView = (TextView)findViewById(R.id.currenttime);
        totalTimeView = (TextView)findViewById(R.id.totaltime);
        progressBar = (SeekBar)findViewById(R.id.progress);
        prevButton = (ImageButton)findViewById(R.id.prev);
        // Each button posts its work to the UI thread, even when the click already arrives there.
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                PackageUtils.runInUIThread(new Runnable() {
                    @Override
                    public final void run() {
                        playPrevious(false);
                    }
                });
            }
        });
        nextButton = (ImageButton)findViewById(R.id.next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                PackageUtils.runInUIThread(new Runnable() {
                    @Override
                    public final void run() {
                        playNext(false);
                    }
                });
            }
        });
        playPauseButton = (ImageButton)findViewById(R.id.pause);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                PackageUtils.runInUIThread(new Runnable() {
                    @Override
                    public final void run() {
                        // A preparing player counts as playing, so a tap during preparation pauses
                        // it. updatePlayButton uses the same test for the icon.
                        if (player.isPlaying() || player.isPreparing()) {
                            player.pause();
                        } else {
                            player.resume();
                        }

                        updateProgress();
                        updatePlayButton();
                    }
                });
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekListener());
        // While a finger is down, ancestors are stopped from intercepting the drag. Returning
        // false leaves the SeekBar's own touch handling, and so SeekListener, in effect.
        progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        progressBar.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        progressBar.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * openPath runs on a background thread, so this returns before the path is opened.
     */
    public final void playPath(final String path) {
        PackageUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                player.openPath(path);
            }
        });
    }

    /**
     * Reinstalls foreground mode and playerListener, which a detach may have changed. It then
     * refreshes at once and starts the loop with the delay that refresh returns.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        player.setBackgroundMode(false);
        player.setListener(playerListener);
        updatePlayButton();
        scheduleProgressUpdate(updateProgress());
        PackageUtils.getLocalBroadcastManager().registerReceiver(stateReceiver, new IntentFilter("state_changed"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PackageUtils.getLocalBroadcastManager().unregisterReceiver(stateReceiver);
        // Another layout may have set its own listener since (a second Now playing); it keeps it.
        player.clearListener(playerListener);
        // Drops any queued refresh and removes this thread's ThreadLocal entry, so the next get()
        // on this thread builds a new Handler.
        handlers.get().removeMessages(1);
        handlers.remove();
        Context context = getContext();
        if (context != null) {
            // With no top LockingActivity the player always goes to background mode. Otherwise it
            // does so only when the screen is off, read with isInteractive from API 20 and
            // isScreenOn before that.
            if (LockingActivity.getTopActivity() == null) {
                player.setBackgroundMode(true);
            } else {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean screenOn;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    screenOn = pm.isInteractive();
                } else {
                    //noinspection deprecation
                    screenOn = pm.isScreenOn();
                }

                if (!screenOn) {
                    player.setBackgroundMode(true);
                }
            }
        }
    }

    /**
     * Static, so it is shared by every layout. It is true after playNext and false after
     * playPrevious, and it picks the direction for state 8.
     */
    static boolean autoPlay = true;

    /**
     * Stops playback, then tries the next item and wraps to the first if that fails. play() runs
     * only when one of the moves succeeded, and the return value says whether one did.
     */
    final boolean playNext(boolean force) {
        autoPlay = true;

        player.stop();
        boolean success = player.moveToNext(force) || player.moveToFirst();
        if (success) {
            player.play();
        }
        return success;
    }

    /**
     * Mirror of playNext: it tries the previous item, then wraps to the last.
     */
    final boolean playPrevious(boolean force) {
        autoPlay = false;

        player.stop();
        boolean success = player.moveToPrevious(force) || player.moveToLast();
        if (success) {
            player.play();
        }
        return success;
    }

    final void updatePlayButton() {
        if (player.isPlaying() || player.isPreparing()) {
            playPauseButton.setImageResource(R.drawable.svg_icon_pause_full);
        } else {
            playPauseButton.setImageResource(R.drawable.svg_icon_play_full);
        }
    }

    /**
     * Negative delays and a detached view are ignored, so the loop ends once the view leaves the
     * window. Queued message 1 entries are removed before sending, which keeps at most one refresh
     * pending. The new message survives because it is not queued yet.
     */
    private void scheduleProgressUpdate(long delay) {
        if (delay >= 0 && isAttachedToWindow()) {
            Message msg = handlers.get().obtainMessage(1);
            handlers.get().removeMessages(1);
            handlers.get().sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Works in whole seconds and returns the delay in ms until the next refresh. The delay is 500
     * while paused and 1000 otherwise, including when the player is null or the user is seeking.
     */
    final long updateProgress() {
        long next = 1000;

        if ((player != null) && !seeking) {
            int duration = (int)(player.getDuration() / 1000);
            // Buffered seconds come from the buffer percent. For example, 200 s at 35% gives
            // 200*35/100 = 70. Multiplying first keeps integer division from truncating to 0.
            int loaded = duration > 0 ? duration * player.getBufferPercent() / 100 : 0;

            if (player.isPrepared() && duration > 0) {
                int position = (int)(player.getPosition() / 1000);

                // A player that is prepared but neither playing nor paused shows the downloading
                // text instead of a time.
                if (player.isPlaying() || player.isPaused()) {
                    ViewUtils.setText(currentTimeView, ConvertUtils.formatTime(position));
                } else {
                    ViewUtils.setText(currentTimeView, R.string.file_downloading_progress);
                }

                ViewUtils.setText(totalTimeView, ConvertUtils.formatTime(duration));
                if (player.isPaused()) {
                    // blink the current time while paused
                    ViewUtils.setVisible(currentTimeView, !(currentTimeView.getVisibility() == VISIBLE));
                    // Each 500 ms call flips the label's visibility, so it shows for half a second
                    // and then hides for half a second.
                    next = (500);
                } else {
                    ViewUtils.setVisible(currentTimeView, true);
                    next = (1000);
                }
                ViewUtils.setProgress(progressBar, duration, position, loaded);
            } else {
                ViewUtils.setVisible(currentTimeView, true);
                ViewUtils.setText(currentTimeView, R.string.file_downloading_progress);
                ViewUtils.setText(totalTimeView, "");

                // Before preparation, or with an unknown duration, the bar gets position 0 and a
                // duration clamped to at least 0.
                ViewUtils.setProgress(progressBar, duration > 0 ? duration : 0, 0, loaded);
                next = (1000);
            }
        }
        return next;
    }

    /**
     * The bar holds whole seconds, because updateProgress passes seconds to it.
     */
    final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            MediaPlayerLayout.this.seeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser) {
                // Only user drags update the label, so the shown time follows the thumb while the
                // refresh loop is paused by seeking.
                ViewUtils.setText(currentTimeView, ConvertUtils.formatTime(progress));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            MediaPlayerLayout.this.seeking = false;
            // Seconds are converted to the player's milliseconds; a thumb at 95 seeks to 95000.
            final long pos = bar.getProgress() * 1000L;
            PackageUtils.runInBackground(new Runnable() {
                @Override
                public final void run() {
                    getLayout().player.seekTo(pos);
                }
            });

            // With seeking cleared, a zero delay refreshes right away instead of waiting for the
            // next tick.
            scheduleProgressUpdate(0);
        }

        final MediaPlayerLayout getLayout() {
            return MediaPlayerLayout.this;
        }
    }

    /**
     * Refreshes the progress once for each "state_changed" local broadcast.
     */
    final class StateReceiver extends BroadcastReceiver {
        private MediaPlayerLayout parent;

        StateReceiver(MediaPlayerLayout parent) {
            this.parent = MediaPlayerLayout.this;
        }

        @Override
        public final void onReceive(Context context, Intent msg) {
            // Casts the layout's context to Activity, so the layout must be inflated with an
            // Activity context.
            PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable((Activity) parent.getContext()) {
                @Override
                public void run(Activity activity) {
                    updateProgress();
                }
            });
        }
    }

    public final void setTrackListener(TrackListener trackListener) {
        this.trackListener = trackListener;
    }

    public final void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Receives the controller's current source id whenever the player reports state 2.
     */
    public interface TrackListener {
        void onTrackChanged(String openId);
    }

    /**
     * Receives every raw state number that the player reports, before the layout's own handling of
     * states 2, 7 and 8.
     */
    public interface StateListener {
        void onStateChanged(int state);
    }

}
