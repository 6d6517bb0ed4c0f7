/*
 * Subclass of MediaPlayerService that moves several of its hooks onto other threads with the
 * AndroidAnnotations executors. Playlist notification is posted to the UI thread. Saved-position,
 * cursor, proxy and cast work each run as a background task. Every wrapper calls the superclass
 * method from inside its task, so that logic runs unchanged but later, and the caller gets no
 * result or exception from it. onCreate sets up dependencies before the superclass's onCreate
 * runs, and Builder creates intents aimed at this class.
 */
package com.lanvilor.core;

import android.content.Context;

import com.lanvilor.components.DeviceSelection;

public final class MediaPlayerService_ extends MediaPlayerService {


    public static MediaPlayerService_.Builder newBuilder(Context context) {
        return new MediaPlayerService_.Builder(context);
    }

    @Override
    public final void onCreate() {
        getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Set up before super.onCreate(), so anything the superclass's onCreate reads from
        // dlnaRouter or the players is already in place.
        dlnaRouter = DeviceSelection.getInstance(this);
        initPlayers();
        super.onCreate();
    }

    @Override
    protected final void notifyPlaylistChanged(final boolean state) {
        // Posted with an empty id and no delay. The flag is captured as a final value for the
        // later call.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public final void run() {
                MediaPlayerService_.super.notifyPlaylistChanged(state);
            }

        }, 0);
    }

    @Override
    protected final void seekToSavedPosition(final String url) {
        // Runs as a task with an empty id, zero delay and empty serial. The super call happens on
        // the worker thread. Any Throwable is passed to the default uncaught exception handler, so
        // it is not lost inside the executor.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public final void execute() {
                try {
                    MediaPlayerService_.super.seekToSavedPosition(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), (e));
                }
            }

        });
    }

    @Override
    protected final void savePosition(final String url, final long position, final long duration) {
        // Same background pattern. url, position and duration are captured when this is called, so
        // the later save uses those values.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public final void execute() {
                try {
                    MediaPlayerService_.super.savePosition(url, position, duration);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), (e));
                }
            }

        });
    }

    @Override
    protected final void clearPosition(final String url) {
        // Same background pattern; the clear may happen after this method returns.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public final void execute() {
                try {
                    MediaPlayerService_.super.clearPosition(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), (e));
                }
            }

        });
    }

    @Override
    public final void handleCursorUpdate(final ContentsCursor cursor) {
        // The cursor reference goes to the worker as is and is read there after this method
        // returns.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public final void execute() {
                try {
                    MediaPlayerService_.super.handleCursorUpdate(cursor);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), (e));
                }
            }

        });
    }

    @Override
    protected final void playFromProxy(final String localAudio, final boolean forCast) {
        // Same background pattern, with both arguments captured for the worker.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public final void execute() {
                try {
                    MediaPlayerService_.super.playFromProxy(localAudio, forCast);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), (e));
                }
            }

        });
    }

    @Override
    protected final void castCurrentItem() {
        // Same background pattern with no arguments; the cast starts after this returns.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public final void execute() {
                try {
                    MediaPlayerService_.super.castCurrentItem();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), (e));
                }
            }

        });
    }

    /**
     * Creates intents that target MediaPlayerService_, with the chaining methods inherited from
     * ServiceIntentBuilder.
     */
    public static final class Builder
            extends org.androidannotations.api.builder.ServiceIntentBuilder<Builder> {

        public Builder(Context context) {
            super(context, MediaPlayerService_.class);
        }

    }

}
