/*
 * Hosts a video surface, a thumbnail, a loading spinner and a media controller, and drives them
 * from an attached BackgroundPlayer. attachPlayerWithSource gives the player this view as its
 * playback listener, plus an internal state callback. State changes, surface creation and size
 * changes then funnel into updateViews and updateVideoSize, which choose between thumbnail and
 * video and scale the surface. Controller visibility and the time readout run through a Handler
 * that posts fade-out messages and once-per-second refresh messages. When playback ends,
 * showCompletionState starts an 80-tick countdown on the pause progress bar that ends in a hide
 * request unless it is cancelled.
 */
package com.lanvilor.views;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.components.IMediaPlayer;
import com.lanvilor.components.BackgroundPlayer;
import com.lanvilor.core.PlayerType;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Logger;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Simple video player with limited controls, auto-hide and display-oriented scaling
 */

public class VideoPlayerView extends FrameLayout implements PlaybackListener {
    private static final String TAG = "VideoPlayerView";

    /**
     * Milliseconds the controls stay up after showControlsDefault before the fade-out message is
     * handled.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Handler message codes. sFadeOut hides the controls; sShowProgress refreshes the time readout
     * and reschedules itself.
     */
    private static final int sFadeOut = 1;
    private static final int sShowProgress = 2;

    private View rootView;
    private View controllerView;
    private View progressView;
    private RelativeLayout controllerLayout;
    private RelativeLayout centralLayout;
    private Button pauseButton;
    private ImageButton replayButton;
    private Button cancelButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ProgressBar seekBar;
    private ProgressBar pauseProgress;
    private TextView durationView;
    private TextView currentTimeView;
    /**
     * True while the user drags the seek bar. While it is set, updateProgress and the refresh loop
     * stand down so they don't overwrite the drag.
     */
    private boolean seeking;
    private File thumbnailFile;

    private boolean controlsShown;
    private boolean prevEnabled;
    private boolean nextEnabled;
    /**
     * 0 means no completion countdown is running. Values from 1 upward count 100 ms ticks; see
     * tickCountdown.
     */
    private int hideCountdown = 0;
    private ControlsListener controlsListener;
    private PlayerListener playerListener;

    private ImageView thumbnailView;
    private SurfaceView surfaceView;
    /**
     * Set by the surface callback and cleared when the surface is destroyed; exposed through
     * getSurfaceHolder.
     */
    SurfaceHolder surfaceHolder;
    private int  videoWidth;
    private int  videoHeight;
    /**
     * Null while detached. Code that calls into the player checks it for null first.
     */
    BackgroundPlayer player;

    private Handler messageHandler = new ControlsHandler(this);

    static final class ControlsHandler extends Handler {
        /**
         * Held weakly so delayed messages waiting in the queue do not keep a discarded view
         * reachable.
         */
        private final WeakReference<VideoPlayerView> viewRef;

        ControlsHandler(final VideoPlayerView view){
            viewRef = new WeakReference<VideoPlayerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoPlayerView view = viewRef.get();
            if (view == null || view.player == null) {
                return;
            }

            switch (msg.what) {
                case sFadeOut:
                    // Auto-hide applies only to the PLAYER type and only while playing, so a
                    // paused player keeps its controls up.
                    if (view.player.getPlayerType() == PlayerType.PLAYER) {
                        if (view.player.isPlaying()) {
                            view.hideControls();
                        }
                    }
                    break;

                case sShowProgress:
                    view.updateProgress();
                    // The loop stops itself when the controls hide, a drag starts or playback
                    // stops playing. showControls or onStopTrackingTouch restart it.
                    if (!view.seeking && view.controlsShown && view.player.isPlaying()) {
                        // Start the update process again at 1 update per second
                        msg = obtainMessage(sShowProgress);
                        sendMessageDelayed(msg, 1000L);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface ControlsListener {
        /**
         * Called when the player controls visibility changed
         * @param show Whether the controls have been turned on or off
         */
        void onControlsVisibilityChanged(boolean show);

        void onPlaybackReady();

        void onPlaybackStopped();
    }

    public interface PlayerListener {
        void onPrevious();
        void onNext();
        void onHideRequested();
    }

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Inflated without a parent and then added, so rootView is the layout's own root sitting
        // inside this FrameLayout.
        rootView = inflate(getContext(), R.layout.view_video_player, null);
        controllerView = rootView.findViewById(R.id.media_controller);
        surfaceView = (SurfaceView)rootView.findViewById(R.id.display);
        progressView = rootView.findViewById(R.id.progress_bar);
        thumbnailView = (ImageView) rootView.findViewById(R.id.thumbnailImageView);
        addView(rootView);

        // The thumbnail and spinner cover the surface until a prepared player with video arrives.
        thumbnailView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.info(TAG, "surfaceCreated: " + holder);
                // Stored before the posted runnable runs, so getSurfaceHolder already returns it
                // when the player is notified.
                surfaceHolder = holder;
                PackageUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if ( player != null ) {
                            player.onSurfaceCreated();
                        } else {
                            updateVideoSize();
                        }
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // After this, getSurfaceHolder returns null and updateVideoSize does nothing until
                // the next surfaceCreated.
                surfaceHolder = null;
            }
        });
        Logger.debug(TAG, "hide controls");
        controllerView.setVisibility(View.GONE);
        pauseButton = (Button) controllerView.findViewById(R.id.pause);
        pauseButton.setOnClickListener(playPauseClickListener);
        pauseProgress = (ProgressBar) controllerView.findViewById(R.id.pause_progress);
        replayButton = (ImageButton) controllerView.findViewById(R.id.reply);
        replayButton.setOnClickListener(replayClickListener);
        cancelButton = (Button) controllerView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        prevButton = (ImageButton) controllerView.findViewById(R.id.prev);
        prevButton.setOnClickListener(prevClickListener);
        nextButton = (ImageButton) controllerView.findViewById(R.id.next);
        nextButton.setOnClickListener(nextClickListener);

        final View seek = controllerView.findViewById(R.id.mediacontroller_progress);
        seekBar = (SeekBar)seek;
        if (seekBar instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) seek;
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        controllerLayout = (RelativeLayout) controllerView.findViewById(R.id.media_controller_layout);
        centralLayout = (RelativeLayout) controllerView.findViewById(R.id.central_layout);

        final int systemInset = ViewUtils.getSystemInset(getContext());
        final int leftRightPadding = ViewUtils.getDimen(R.dimen.media_controller_seekbar_padding);
        // The right edge gets systemInset on top of the seek bar padding, both for the bar row and
        // for the central buttons.
        controllerLayout.setPadding(leftRightPadding, 0, leftRightPadding + systemInset, 0);
        centralLayout.setPadding(0, 0, systemInset, 0);

        durationView = (TextView) controllerView.findViewById(R.id.time);
        currentTimeView = (TextView) controllerView.findViewById(R.id.time_current);
        updateViews();
    }

    public final void setControlsListener(ControlsListener listener) {
        controlsListener = listener;
    }

    public final void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    // Called when there only needs to be support for 1 sourceId.
    public final void attachPlayer(final BackgroundPlayer player,
                                   final String          sourceId,
                                   final String          sourcePath) {
        attachPlayerWithSource(player, sourceId, null, sourcePath);
    }

    // Optional relatedSourceId is accepted as an alternative id of the same source.
    public final void attachPlayerWithSource(final BackgroundPlayer player,
                                             final String          sourceId,
                                             final String          relatedSourceId,
                                             final String          sourcePath) {
        // A null sourceId logs an error and returns without attaching, so any earlier player stays
        // in place.
        if ( sourceId == null ) {
            Logger.error(TAG,  "SourceId is null");
            return;
        }

        Logger.info(TAG, "attachToVideoPlayer: " + player);
        Logger.info(TAG, "mSurfaceHolder: " + surfaceHolder);

        // All attach work, including setting the player field and its listeners, happens inside
        // this UI-thread runnable.
        PackageUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                VideoPlayerView.this.player = player;
                VideoPlayerView.this.player.setPlayerListener(playerCallback);
                VideoPlayerView.this.player.setPlaybackListener(VideoPlayerView.this);

                // If the player is already prepared with sourceId or relatedSourceId, it keeps its
                // stream and is only resumed (a player in state 5 is left as is). Any other case
                // prepares the source again.
                if (VideoPlayerView.this.player.isPrepared()
                        && (TextUtils.equals(sourceId, VideoPlayerView.this.player.getSourceId()) || TextUtils.equals(relatedSourceId, VideoPlayerView.this.player.getSourceId()))) {
                    if (VideoPlayerView.this.player.getState() != 5) {
                        VideoPlayerView.this.player.play();
                    }
                } else {
                    // An empty or null sourcePath passes a null Uri.
                    player.prepare(sourceId,
                            !TextUtils.isEmpty(sourcePath) ? Uri.parse(sourcePath) : null);
                }
                updateViews();
            }
        });
    }

    public final void detachPlayer() {
        Logger.info(TAG, "detachFromVideoPlayer player: " + player);
        if ( player != null ) {
            // Only the state listener is cleared here. Once player is null, updateViews and the
            // handler's messages do nothing.
            player.setPlayerListener((IMediaPlayer.PlayerListener)null);
        }
        player = null;
    }

    protected final void updateViews() {
        PackageUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if ( player != null ) {
                    if (player.isPrepared() && player.hasVideo()) {
                        Logger.info(TAG, "update: show Video");
                        // Prepared with video: the spinner and thumbnail go away, the controls
                        // show with the default fade, and playback starts.
                        ViewUtils.setVisible(progressView, false, true);
                        ViewUtils.setVisible(thumbnailView, false, true);
                        updatePlayPauseButton();
                        showControlsDefault();
                        startPlayback();
                    } else {
                        Logger.info(TAG, "update: show thumbnail");
                        final boolean showProgress;
                        // States 7, 8, 10 and 11 hide the spinner; any other state shows it over
                        // the thumbnail.
                        switch ( player.getState() ) {
                            case 7:
                            case 8:
                            case 10:
                            case 11:
                                showProgress = false;
                                break;
                            default:
                                showProgress = true;
                                break;
                        }
                        ViewUtils.setVisible(progressView, showProgress, true);
                        ViewUtils.setVisible(thumbnailView, true);

                        // A timeout of 0 schedules no fade-out, so the controls stay until
                        // something else hides them.
                        showControls(0);
                    }
                }
            }
        });
    }

    protected final void startPlayback(){
        if ( player != null ) {
            player.startPlayback();
        }
    }

    protected final void updateVideoSize() {
        // Fits the source into the surface's current size without distortion. The side with the
        // smaller scale ratio keeps the surface size, and the other side is recomputed from the
        // aspect ratio.
        if (surfaceHolder != null && surfaceView != null && player != null) {
            videoWidth = surfaceView.getWidth();
            videoHeight = surfaceView.getHeight();

            final float vw = videoWidth;
            final float vh = videoHeight;
            final float playerWidth = player.getVideoWidth();
            final float playerHeight = player.getVideoHeight();
            final float videoAr = playerWidth / playerHeight;
            final float wr = vw / playerWidth;
            final float hr = vh / playerHeight;
            // Example: a 1920x800 surface with a 1280x720 source gives wr 1.5 > hr 1.11, so width
            // becomes 800 × 1.778 = 1422 and height stays 800. A 1080x1080 surface gives wr 0.84 <
            // hr 1.5, so height becomes 1080 / 1.778 = 607.
            if (wr > hr ) {
                videoWidth= (int)(vh * videoAr);
            } else {
                videoHeight= (int)(vw / videoAr);
            }

            // A zero source or surface dimension yields a zero computed size here, so setFixedSize
            // is skipped.
            if (videoWidth > 0 && videoHeight > 0) {
                Logger.info(TAG, String.format("%s, Scaled to %dx%d", this.toString(), videoWidth, videoHeight));
                surfaceHolder.setFixedSize(videoWidth, videoHeight);
            }
        }
    }

    public final void showControlsDefault() {
        showControls(sDefaultTimeout);
    }

    public final void showControls(int timeout) {
        // The first show refreshes the readout and notifies the listener once. Later calls while
        // the controls are shown only refresh the button, restart the refresh loop and re-arm the
        // fade.
        if (!controlsShown) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            Logger.debug(TAG, "show controls");
            controllerView.setVisibility(View.VISIBLE);
            if(controlsListener != null) {
                controlsListener.onControlsVisibilityChanged(true);
            }
            controlsShown = true;
        }
        updatePlayPauseButton();

        messageHandler.sendEmptyMessage(sShowProgress);

        // A non-zero timeout replaces any pending fade-out. A timeout of 0 leaves a pending
        // fade-out in place.
        if (timeout != 0) {
            messageHandler.removeMessages(sFadeOut);
            Message msg = messageHandler.obtainMessage(sFadeOut);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public final void hideControls() {
        Logger.debug(TAG, "hide controls");
        controllerView.setVisibility(View.GONE);
        // Stops the once-per-second loop; a fade-out already queued is not removed.
        messageHandler.removeMessages(sShowProgress);
        controlsShown = false;
        if(controlsListener != null) {
            controlsListener.onControlsVisibilityChanged(false);
        }
    }

    private int updateProgress() {
        // Returns the position in whole seconds. It returns 0 without touching the views while
        // detached or while dragging.
        if (player == null || seeking) {
            return 0;
        }
        // Divided by 1000 to whole seconds, the same scale the seek bar uses; onProgressChanged
        // multiplies by 1000 again for seekTo.
        int position = (int) (player.getCurrentPosition()/1000);
        int duration = (int) (player.getDuration()/1000);

        // The multiplication happens first. For example, 250 s at 40% buffered gives
        // 250 * 40 / 100 = 100.
        int percent = duration * player.getBufferPercent() / 100;
        ViewUtils.setProgress(seekBar, duration, position, percent);
        ViewUtils.setText(durationView, ConvertUtils.formatDuration(duration));
        ViewUtils.setText(currentTimeView, ConvertUtils.formatDuration(position));

        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the spinner is up, touches do not show the controls. The event is consumed either
        // way.
        if (!progressView.isShown()) {
            showControls(sDefaultTimeout);
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Same gating as touch, but it returns false so the trackball event goes on to other
        // handlers.
        if (!progressView.isShown()) {
            showControls(sDefaultTimeout);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        // Keys are consumed and ignored while detached or while the spinner is up.
        if ( player == null || progressView.isShown() ) {
            return handled;
        }
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a press acts. Repeats and key-ups of these keys are
        // consumed with no effect.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                showControls(sDefaultTimeout);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !player.isPlaying() ) {
                player.play();
                updatePlayPauseButton();
                showControls(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            // Pause also applies while preparing, as in togglePlayPause.
            if (uniqueDown && (player.isPlaying() || player.isPreparing() )) {
                player.pause();
                updatePlayPauseButton();
                showControls(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Volume keys pass through unchanged and do not show the controls.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hideControls();
            }
            return true;
        }

        // Any other key shows the controls with the default timeout, then goes through normal
        // dispatch.
        showControls(sDefaultTimeout);
        return super.dispatchKeyEvent(event);
    }

    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // During the completion countdown, the button ends the countdown at once instead of
            // toggling playback.
            if (isCountingDown()) {
                cancelHideCountdown();
                onCountdownFinished();
            } else {
                togglePlayPause();
                showControlsDefault();
            }
        }
    };

    public final void updatePlayPauseButton() {
        if (rootView == null || pauseButton == null || player == null) {
            return;
        }

        // While playing, replay and prev/next are hidden; when not playing, they are left as they
        // were.
        if (player.isPrepared() ) {
            final boolean replayVisible;
            if(player.isPlaying()) {
                setReplayVisible(false);
                pauseButton.setText(R.string.player_pause);
                applyPrevNextEnabled(false, false);
            } else {
                pauseButton.setText(R.string.player_play);
            }
            // Read after replay may have been hidden above, so the pause button and its progress
            // bar show exactly when replay does not.
            replayVisible = ViewUtils.isVisible(replayButton);
            ViewUtils.setVisible(pauseButton, !replayVisible, true);
            ViewUtils.setVisible(pauseProgress, !replayVisible, true);
            // A running countdown owns the progress value, so the bar is reset to full only when
            // no countdown is running.
            if (!isCountingDown()) {
                pauseProgress.setProgress(100);
            }
        } else {
            ViewUtils.setVisible(pauseButton, false, true);
            ViewUtils.setVisible(pauseProgress, false, true);
        }
    }

    public final void showCompletionState() {
        if (rootView == null || pauseButton == null || player == null) {
            return;
        }

        // Completion state: playback is held paused, the play label and cancel button show with an
        // empty progress bar, prev/next hide, and the countdown starts at 1 with its first tick
        // after 100 ms.
        if ( player.isPlaying() || player.isPreparing() ) {
            player.pause();
        }
        pauseButton.setText(R.string.player_play);
        setReplayVisible(false);
        ViewUtils.setVisible(pauseButton, true);
        pauseProgress.setProgress(0);
        ViewUtils.setVisible(pauseProgress, true);
        ViewUtils.setVisible(cancelButton, true);
        ViewUtils.setVisible(controllerView, true);
        applyPrevNextEnabled(false, false);
        hideCountdown = 1;
        postDelayed(countdownRunnable, 100);
    }

    protected final void cancelHideCountdown(){
        // Resetting to 0 also makes isCountingDown false, which returns the pause button to
        // play/pause toggling.
        hideCountdown = 0;
        removeCallbacks(countdownRunnable);

    }

    public final boolean isCountingDown(){
        return hideCountdown > 0;
    }

    private View.OnClickListener prevClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides replay and both skip buttons before handing off to playerListener. Nothing
            // else happens if no listener is set.
            setReplayVisible(false);
            applyPrevNextEnabled(false, false);
            if(playerListener != null) {
                playerListener.onPrevious();
            }
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setReplayVisible(false);
            applyPrevNextEnabled(false, false);
            if(playerListener != null) {
                playerListener.onNext();
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops the countdown, shows replay (which hides pause, progress and cancel) and
            // restores the prev/next flags saved by setPrevNextEnabled.
            cancelHideCountdown();
            setReplayVisible(true);
            applyPrevNextEnabled(prevEnabled, nextEnabled);
        }
    };

    private View.OnClickListener replayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( player != null ) {
                // Restarts from 0 ms and plays. Replay and the skip buttons stay hidden until the
                // next completion or cancel.
                player.seekTo(0L);
                player.play();
            }
            setReplayVisible(false);
            applyPrevNextEnabled(false, false);
        }
    };

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 100 ms while ticking. When a tick returns false and the count
            // was not cancelled in the meantime, the hide request fires.
            if ( tickCountdown() ){
                postDelayed(this, 100);
            } else if ( hideCountdown > 0 ){
                onCountdownFinished();
            }
        }
    };

    protected final void onCountdownFinished(){
        hideCountdown = 0;
        pauseProgress.setProgress(100);
        ViewUtils.setVisible(cancelButton, false, true);
        if( playerListener != null ) {
            playerListener.onHideRequested();
        }
    }

    protected final boolean tickCountdown(){
        // Fills the pause progress over 80 ticks; returns false once the countdown is over
        final int countdownTime = 80;

        // Example: hideCountdown 40 gives 40 × 100 / 80 = 50%. Starting from 1, ticks 1 to 79
        // return true. Tick 80 sets 100%, returns false and leaves hideCountdown at 81, about 8 s
        // after the start.
        final int progress = hideCountdown >= countdownTime ? 100 : (hideCountdown * 100 / countdownTime );
        pauseProgress.setProgress(progress);
        return hideCountdown++ < countdownTime;
    }

    public final void setReplayVisible(boolean visible){
        // Showing replay hides pause, progress and cancel. Hiding replay leaves those views alone
        // for updatePlayPauseButton to settle.
        ViewUtils.setVisible(replayButton, visible, true);
        if(visible){
            ViewUtils.setVisible(pauseButton, false, true);
            ViewUtils.setVisible(pauseProgress, false, true);
            ViewUtils.setVisible(cancelButton, false, true);
        }
    }

    public final void setPrevNextEnabled(boolean prevEnabled, boolean nextEnabled){
        // Saved so cancelClickListener can restore them after other paths hide both buttons.
        this.prevEnabled = prevEnabled;
        this.nextEnabled = nextEnabled;
        applyPrevNextEnabled(prevEnabled, nextEnabled);
    }

    protected final void applyPrevNextEnabled(boolean prevEnabled, boolean nextEnabled){
        ViewUtils.setVisible(prevButton, prevEnabled, true);
        ViewUtils.setVisible(nextButton, nextEnabled, true);
    }

    private void togglePlayPause() {
        if (player != null) {
            // Preparing counts as playing here, so a tap during preparation pauses.
            if (player.isPlaying() || player.isPreparing() ) {
                player.pause();
            } else {
                player.play();
            }
            updateViews();
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the controls up for the whole drag.
            showControls(3600000);
            seeking = true;
            messageHandler.removeMessages(sShowProgress);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if ( player != null && fromuser ) {
                // Seek bar progress is in seconds and is turned back into milliseconds for seekTo.
                // The readout is set here directly because updateProgress is suspended while
                // seeking.
                final long newposition = progress * 1000;
                player.seekTo(newposition);
                if (currentTimeView != null)
                    currentTimeView.setText(ConvertUtils.formatDuration(progress));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Clearing seeking first lets updateProgress and the restarted loop read the new
            // position.
            seeking = false;
            updateProgress();
            updatePlayPauseButton();
            showControlsDefault();
            messageHandler.sendEmptyMessage(sShowProgress);
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private final IMediaPlayer.PlayerListener playerCallback = new IMediaPlayer.PlayerListener() {

        @Override
        public void onPlayerStateChanged(IMediaPlayer player, int state) {
            switch ( state ) {
                // States 4 and 5, and any unlisted state, refresh the views. State 7 notifies
                // onPlaybackStopped first. State 10 only notifies onPlaybackReady and leaves the
                // views unchanged.
                case 4:
                case 5:
                    updateViews();
                    break;
                case 7:
                    if(controlsListener != null) {
                        controlsListener.onPlaybackStopped();
                    }
                    updateViews();
                    break;
                case 10:
                    if(controlsListener != null) {
                        controlsListener.onPlaybackReady();
                    }
                    break;
                default:
                    updateViews();
                    break;
            }
        }

        @Override
        public void onPlayerProgress(IMediaPlayer mp, int percent) {
        }

        @Override
        public void onPlayerError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Errors reach the listener as onPlaybackReady; the views are not refreshed.
            if(controlsListener != null) {
                controlsListener.onPlaybackReady();
            }
        }

        @Override
        public void onPlayerTypeChanged(IMediaPlayer iMediaPlayer, PlayerType pt) {
        }
    };

    @Override
    public final void onVideoSizeChanged() {
        // Rescales the surface to the new source size, then chooses again between thumbnail and
        // video.
        updateVideoSize();
        updateViews();
    }

    @Override
    public final boolean onInfo(int what) {
        boolean result = true;
        switch (what) {
            // Buffering start and end toggle the spinner and return true; other codes return
            // false.
            case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                progressView.setVisibility(View.VISIBLE);
                break;
            case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                progressView.setVisibility(View.GONE);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public final SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public final void setThumbnail(File thumbnail){
        // thumbnail must not be null, since equals is called on it. Passing the same file as last
        // time skips the reload.
        if ( !thumbnail.equals(thumbnailFile) ) {
            thumbnailFile = thumbnail;
            Picasso.with(getContext())
                    .load(thumbnail)
                    .noFade()
                    .into(thumbnailView);
        }
    }
}
