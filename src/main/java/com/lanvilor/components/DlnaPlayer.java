/*
 * Plays media on a DLNA renderer as a single shared instance. setDevice binds the controller to a
 * renderer; play(sourceId) gives the renderer the item's DLNA address on the media proxy, and once
 * accepted, tells it to play. Each control's callback sets the state that control leads to when
 * the renderer succeeds, or error (10) when it fails, and every state change goes to the listener.
 * Duration and position come from asking the renderer and are cached, in milliseconds, between
 * answers.
 */
package com.lanvilor.components;

import com.lanvilor.components.dlna.DlnaDevice;
import com.lanvilor.components.dlna.DlnaDeviceRegistry;
import com.lanvilor.components.dlna.client.DLNAController;
import com.lanvilor.components.dlna.client.DLNAController_;
import com.lanvilor.core.MediaProxyService;
import com.lanvilor.core.PlayerType;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Logger;

import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.model.PositionInfo;

/**
 * Plays on a DLNA media renderer: the renderer is given the item's address on the media proxy
 * (SetAVTransportURI), then told to play.
 */
public final class DlnaPlayer implements IMediaPlayer {

    private static DlnaPlayer instance;

    /**
     * The controller is made from the application context and bound to a renderer only by
     * setDevice.
     */
    private final DLNAController controller = DLNAController_.getInstance_(PackageUtils.getAppContext());
    private IMediaPlayer.PlayerListener listener;
    private DlnaDevice device;
    /**
     * Volatile because renderer callbacks set the state while other threads read it.
     */
    private volatile int state = 0;
    /**
     * Cached from the latest position answer of the renderer, in milliseconds; zero until one
     * arrives.
     */
    private volatile long duration;
    private volatile long position;

    private DlnaPlayer() {
    }

    public static synchronized DlnaPlayer getInstance() {
        if (instance == null) {
            instance = new DlnaPlayer();
        }
        return instance;
    }

    public void setListener(IMediaPlayer.PlayerListener listener) {
        this.listener = listener;
    }

    public synchronized void setDevice(DlnaDevice device) {
        this.device = device;
        // Gives the controller the registry's UPnP service and the device that later calls
        // address.
        controller.init(DlnaDeviceRegistry.getInstance(PackageUtils.getAppContext()).getUpnpService(), device);
    }

    private void setState(int state) {
        this.state = state;
        IMediaPlayer.PlayerListener l = listener;
        if (l != null) {
            l.onPlayerStateChanged(this, state);
        }
    }

    /**
     * One callback type for play, pause, stop and seek: success moves to the state given at
     * construction, and any failure moves to error (10).
     */
    private final class Callback implements DLNAController.PlayCallback, DLNAController.PauseCallback,
            DLNAController.StopCallback, DLNAController.SeekCallback {
        private final int doneState;

        Callback(int doneState) {
            this.doneState = doneState;
        }

        @Override
        public void onResult() {
            // -1: the call asked for no state of its own (a seek), so the present one stays.
            if (doneState != -1) {
                setState(doneState);
            }
        }

        @Override
        public void onError(UpnpResponse response) {
            Logger.error("DlnaPlayer", "Renderer failed: " + response);
            setState(10);
        }
    }

    /**
     * Streams the item to the selected renderer from the media proxy.
     */
    public void play(String sourceId) {
        // No renderer selected, so the request fails at once with error (10).
        if (device == null) {
            setState(10);
            return;
        }
        String url = MediaProxyService.buildProxyUrl(sourceId, false);
        // The proxy address is turned into the form for the DLNA player type before the renderer
        // is given it.
        final String uri = MediaProxyService.toProxyUri(url, PlayerType.DLNA).toString();
        // Preparing (2) while the renderer accepts the address.
        setState(2);
        controller.setAVTransportURI(uri, null, new DLNAController.SetAVTransportURICallback() {
            @Override
            public void onResult() {
                // Prepared (3) once accepted, then play moves to playing (4) when the renderer
                // confirms.
                setState(3);
                play();
            }

            @Override
            public void onError(UpnpResponse response) {
                Logger.error("DlnaPlayer", "Renderer refused " + uri + ": " + response);
                setState(10);
            }
        });
    }

    @Override
    public void play() {
        if (device != null) {
            controller.play(new Callback(4));
        }
    }

    @Override
    public void pause() {
        // Only a playing item can be paused; in any other state the call does nothing.
        if (device != null && state == 4) {
            controller.pause(new Callback(5));
        }
    }

    @Override
    public void stop() {
        // Nothing to stop while idle.
        if (device != null && state != 0) {
            // Stopped at once: a play() that follows loads its item instead of resuming this one.
            setState(6);
            controller.stop(new Callback(-1));
        }
    }

    @Override
    public void cancel() {
        // A cancel on the renderer is just a stop.
        stop();
    }

    @Override
    public void release() {
        stop();
        // Set after stop so the player ends idle (0); this last change isn't passed to the
        // listener.
        state = 0;
    }

    @Override
    public void seekTo(long time) {
        if (device != null && isPrepared()) {
            // The renderer is given whole seconds: 90500 ms becomes 90 by integer division.
            controller.seek(time / 1000, new Callback(-1));
        }
    }

    /**
     * Asks the renderer where it is; the answer is kept for getDuration and getPosition.
     */
    private void refreshPosition() {
        // The renderer is asked only about a prepared item; otherwise the cached values stay.
        if (device != null && isPrepared()) {
            controller.getPositionInfo(new DLNAController.GetPositionInfoCallback() {
                @Override
                public void onResult(PositionInfo info) {
                    // The renderer answers in seconds; kept in milliseconds, so 95 s becomes
                    // 95000.
                    duration = info.getTrackDurationSeconds() * 1000;
                    position = info.getTrackElapsedSeconds() * 1000;
                }

                @Override
                public void onError(UpnpResponse response) {
                }
            });
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isPrepared() {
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
        // Asks the renderer again and returns the cached value, which holds the latest answer
        // received so far.
        refreshPosition();
        return duration;
    }

    @Override
    public long getPosition() {
        refreshPosition();
        return position;
    }

    @Override
    public int getBufferProgress() {
        // Buffering isn't tracked on a renderer, so it always reads as fully buffered.
        return 100;
    }
}
