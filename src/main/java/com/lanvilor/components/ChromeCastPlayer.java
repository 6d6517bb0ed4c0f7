/*
 * Plays media on the Cast device of the route held by DeviceSelection. load connects to that
 * device if needed (blocking, up to 30 seconds each for connecting and for launching the default
 * media receiver), then loads the media through one RemoteMediaPlayer kept for the life of the
 * instance. Status updates from the receiver are mapped onto the IMediaPlayer state codes and each
 * change is passed to the listener. The other controls act only while the client is connected.
 */
package com.lanvilor.components;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Plays on the Cast route held by DeviceSelection, through the default media receiver.
 */
public final class ChromeCastPlayer implements IMediaPlayer, RemoteMediaPlayer.OnStatusUpdatedListener {

    private static ChromeCastPlayer instance;

    /**
     * One remote player serves every client; its status listener is set once in the constructor.
     */
    private final RemoteMediaPlayer remotePlayer = new RemoteMediaPlayer();
    private GoogleApiClient client;
    private IMediaPlayer.PlayerListener listener;
    /**
     * Volatile because load may run off the UI thread while status callbacks and getters read the
     * state elsewhere.
     */
    private volatile int state = 0;

    private ChromeCastPlayer() {
        remotePlayer.setOnStatusUpdatedListener(this);
    }

    public static synchronized ChromeCastPlayer getInstance() {
        if (instance == null) {
            instance = new ChromeCastPlayer();
        }
        return instance;
    }

    public void setListener(IMediaPlayer.PlayerListener listener) {
        this.listener = listener;
    }

    private void setState(int state) {
        this.state = state;
        // The listener is read once into a local so a concurrent setListener can't swap it between
        // the check and the call.
        IMediaPlayer.PlayerListener l = listener;
        if (l != null) {
            l.onPlayerStateChanged(this, state);
        }
    }

    /**
     * Connects to the selected route and launches the receiver; null when no Cast route is
     * selected or it can't be reached. Blocks, so it runs off the UI thread.
     */
    private synchronized GoogleApiClient connect() {
        Object selected = DeviceSelection.getInstance(null).getSelectedDevice();
        if (!(selected instanceof MediaRouter.RouteInfo)) {
            return null;
        }
        // A connected client is reused, so repeated loads skip the connect and launch steps.
        if (client != null && client.isConnected()) {
            return client;
        }
        // The Cast device is read from the route's extras; a route that carries none can't be cast
        // to.
        CastDevice device = CastDevice.getFromBundle(((MediaRouter.RouteInfo) selected).getExtras());
        if (device == null) {
            return null;
        }
        GoogleApiClient newClient = new GoogleApiClient.Builder(PackageUtils.getAppContext())
                .addApi(Cast.API, Cast.CastOptions.builder(device, new Cast.Listener()).build())
                .build();
        // Waits up to 30 seconds; a failed connect leaves the stored client as it was.
        ConnectionResult result = newClient.blockingConnect(30, TimeUnit.SECONDS);
        if (!result.isSuccess()) {
            return null;
        }
        try {
            Cast.ApplicationConnectionResult launched = Cast.CastApi.launchApplication(newClient,
                    CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID).await(30, TimeUnit.SECONDS);
            if (!launched.getStatus().isSuccess()) {
                // Thrown so the catch below disconnects the new client, as it does for any other
                // launch failure.
                throw new IllegalStateException("Receiver launch status: " + launched.getStatus());
            }
            // Routes media-channel messages to the remote player, which is what makes
            // onStatusUpdated fire.
            Cast.CastApi.setMessageReceivedCallbacks(newClient, remotePlayer.getNamespace(), remotePlayer);
        } catch (Exception e) {
            Logger.error("ChromeCastPlayer", "Cannot launch the receiver", e);
            newClient.disconnect();
            return null;
        }
        // Stored only after a successful launch.
        client = newClient;
        return client;
    }

    /**
     * Loads and plays the media from the position (ms); false when no Cast device takes it.
     */
    public boolean load(MediaInfo mediaInfo, long position) {
        GoogleApiClient c = connect();
        if (c == null) {
            // State 10 is error: no selected Cast route, or it could not be reached or launched.
            setState(10);
            return false;
        }
        // Preparing (2) until the receiver's status reports playing, paused or an end.
        setState(2);
        // Autoplay is on, so a successful load starts playback from the given position; only a
        // failed result changes state here.
        remotePlayer.load(c, mediaInfo, true, position).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                if (!result.getStatus().isSuccess()) {
                    setState(10);
                }
            }
        });
        return true;
    }

    @Override
    public void onStatusUpdated() {
        MediaStatus status = remotePlayer.getMediaStatus();
        if (status == null) {
            return;
        }
        // Playing maps to 4, paused to 5 and buffering to 2; idle maps to completed (7) when
        // finished or error (10) on an error, and any other idle reason leaves the state as it is.
        switch (status.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                setState(4);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                setState(5);
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                setState(2);
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                if (status.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                    setState(7);
                } else if (status.getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
                    setState(10);
                }
                break;
            default:
                break;
        }
    }

    private boolean connected() {
        return client != null && client.isConnected();
    }

    @Override
    public void play() {
        if (connected()) {
            remotePlayer.play(client);
        }
    }

    @Override
    public void pause() {
        if (connected()) {
            remotePlayer.pause(client);
        }
    }

    @Override
    public void stop() {
        if (connected()) {
            remotePlayer.stop(client);
        }
        // Stopped (6) is reported even when no client is connected.
        setState(6);
    }

    @Override
    public void cancel() {
        // The remote media is stopped only when something was loaded; the state goes back to idle
        // without telling the listener.
        if (connected() && state != 0) {
            remotePlayer.stop(client);
        }
        state = 0;
    }

    @Override
    public synchronized void release() {
        // The next load builds and launches a new client.
        if (client != null) {
            client.disconnect();
            client = null;
        }
        state = 0;
    }

    @Override
    public void seekTo(long time) {
        if (connected()) {
            remotePlayer.seek(client, time);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isPrepared() {
        // Prepared means prepared, playing, paused or completed; this class sets only playing,
        // paused and completed among them itself.
        return state == 3 || state == 4 || state == 5 || state == 7;
    }

    @Override
    public boolean isSeekable() {
        return isPrepared();
    }

    @Override
    public boolean isBuffering() {
        return state == 2;
    }

    @Override
    public long getDuration() {
        // Zero while no client is connected.
        return connected() ? remotePlayer.getStreamDuration() : 0;
    }

    @Override
    public long getPosition() {
        return connected() ? remotePlayer.getApproximateStreamPosition() : 0;
    }

    @Override
    public int getBufferProgress() {
        // Buffering isn't tracked for a remote device, so it always reads as fully buffered.
        return 100;
    }
}
