/*
 * Tests audio and video playback in Robolectric, from Now playing's buttons, the notification's
 * actions, a full-screen video screen and a DLNA renderer. Before each test the players' static
 * singletons are cleared by reflection, so each test builds them anew. Audio tests create small
 * WAV files the media player shadow treats as 60 s long, start the player service with its proxy,
 * and track the states it broadcasts on "state_changed". Every wait goes through await, which runs
 * the main looper and sleeps until a condition holds. The DLNA test registers a jupnp local device
 * whose AVTransport service records the calls it gets, and another test puts a hand-written
 * DLNAController in place to control when the renderer answers.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvilor.activities.NowPlayingActivity;
import com.lanvilor.activities.NowPlayingActivity_;
import com.lanvilor.app.R;
import com.lanvilor.activities.VideoFullscreenActivity_;
import com.lanvilor.components.BackgroundPlayer;
import com.lanvilor.components.ChromeCastPlayer;
import com.lanvilor.components.DlnaPlayer;
import com.lanvilor.components.LocalPlayer;
import com.lanvilor.components.DeviceSelection;
import com.lanvilor.components.IMediaPlayer;
import com.lanvilor.components.PlaybackController;
import com.lanvilor.components.dlna.DlnaDevice;
import com.lanvilor.components.dlna.DlnaDeviceRegistry;
import com.lanvilor.components.dlna.client.DLNAController;
import com.lanvilor.core.MediaPlayerLayout;
import com.lanvilor.core.MediaPlayerService;
import com.lanvilor.core.MediaProxyService;
import com.lanvilor.core.PlayerType;
import com.lanvilor.core.MediaPlayerService_;
import com.lanvilor.core.MediaProxyService_;
import com.lanvilor.dialogs.ListDevicesDialog;
import com.lanvilor.views.RepeatButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.model.PositionInfo;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Audio and video playback: Now playing on a folder of tracks, its notification, repeat off, full-screen video, DLNA. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // Each test is a new start of the app: the players and the service handle live for the process.
        for (Class<?> type : new Class<?>[]{PlaybackController.class, LocalPlayer.class, BackgroundPlayer.class,
                DlnaPlayer.class, ChromeCastPlayer.class, DlnaDeviceRegistry.class}) {
            // Clearing each class's static "instance" field lets its getInstance build a new
            // object, so no player state carries over between tests.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // Clearing the selected device keeps a DLNA device chosen in an earlier test from taking
        // over local playback.
        DeviceSelection.getInstance(app).setSelectedDevice(null);
    }

    @Test
    public void nowPlayingPlaysAFolderOfTwoTracks() throws Exception {
        // The extension mapping makes MimeTypeMap report the wav files as audio.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/x-wav");
        File folder = new File(app.getFilesDir(), "music");
        File first = wav(new File(folder, "1 first.wav"));
        File second = wav(new File(folder, "2 second.wav"));
        MediaPlayerService service = startPlayerService();

        // A copy-on-write list lets the receiver append while the await conditions copy and read
        // it.
        List<Integer> states = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", -1));
            }
        }, new IntentFilter("state_changed"));

        ActivityController<NowPlayingActivity_> shown = Robolectric.buildActivity(NowPlayingActivity_.class,
                NowPlayingActivity.createIntent(app)).setup();
        NowPlayingActivity_ activity = shown.get();
        idle();
        MediaPlayerLayout player = activity.findViewById(R.id.media_player);
        // Playing starts from the first file; the playlist rows checked next are the folder's two
        // tracks.
        player.playPath(first.getPath());
        awaitPlaying(service, first);
        // The playlist spans the screen, each row its number, or the playing track's equalizer, beside its title.
        ListView playlist = activity.findViewById(R.id.playlist);
        // The playlist must be exactly as wide as the window.
        assertEquals(activity.getWindow().getDecorView().getWidth(), playlist.getWidth());
        for (int i = 0; i < 2; i++) {
            TextView title = playlist.getChildAt(i).findViewById(R.id.title);
            // The playing row shows its now_playing mark and the other row its number, and neither
            // may overlap its title.
            View mark = playlist.getChildAt(i).findViewById(i == 0 ? R.id.now_playing : R.id.playlist_number);
            assertEquals(i == 0 ? "1 first.wav" : "2 second.wav", title.getText().toString());
            assertTrue(AppStart.drawn(title) && AppStart.drawn(mark));
            assertFalse(Rect.intersects(AppStart.onScreen(title), AppStart.onScreen(mark)));
        }
        // The first 2 must come before the first 3, and that before the first 4; for states [2, 3,
        // 4] the indexes 0, 1, 2 pass.
        int preparing = states.indexOf(2);
        assertTrue("states " + states, preparing >= 0 && states.indexOf(3) > preparing && states.indexOf(4) > states.indexOf(3));
        // Previous, Pause and Next are drawn with their placeholders; Play and Pause look apart.
        for (int id : new int[]{R.id.prev, R.id.pause, R.id.next}) {
            RemainingScreensTest.assertWhole(player.findViewById(id));
            assertNotNull(((ImageButton) player.findViewById(id)).getDrawable());
        }
        // The pause button's colour is taken while playing, so the pause click can be checked by
        // its colour changing.
        int pauseColor = shownColor(player);

        // Recording the list size first makes awaitStarted look only at states sent after the
        // click.
        int from = states.size();
        player.findViewById(R.id.next).performClick();
        awaitStarted(service, second, states, from);
        from = states.size();
        player.findViewById(R.id.prev).performClick();
        awaitStarted(service, first, states, from);
        player.findViewById(R.id.pause).performClick();
        // After the pause click the test waits for state 5 and a different button colour, then the
        // same button resumes the first track.
        await(() -> service.getState() == 5);
        await(() -> shownColor(player) != pauseColor);
        player.findViewById(R.id.pause).performClick();
        awaitPlaying(service, first);

        from = states.size();
        // The notification's Next, Previous, Pause and Play actions are checked in the same
        // pattern as the on-screen buttons.
        notificationButton("Next").send();
        awaitStarted(service, second, states, from);
        from = states.size();
        notificationButton("Previous").send();
        awaitStarted(service, first, states, from);
        notificationButton("Pause").send();
        await(() -> service.getState() == 5);
        notificationButton("Play").send();
        awaitPlaying(service, first);
        // A tap on the notification opens Now playing, or brings the one shown forward rather than stack a second.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's tap intent is sent, and the activity it starts is read from the
        // application's shadow.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(NowPlayingActivity_.class.getName(), tapped.getComponent().getClassName());
        int forward = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking with both flags checks that both are set while allowing other flags.
        assertEquals(forward, tapped.getFlags() & forward);
        // Of two Now playing screens, the first one's closing leaves the second one's player on screen.
        ActivityController<NowPlayingActivity_> frontScreen = Robolectric.buildActivity(NowPlayingActivity_.class, tapped).setup();
        NowPlayingActivity_ front = frontScreen.get();
        // The first screen is destroyed while the second stays, and the rest of the test drives
        // the second screen's player.
        shown.pause().stop().destroy();
        MediaPlayerLayout frontPlayer = front.findViewById(R.id.media_player);

        // The system's audio-becoming-noisy broadcast leads to state 5, as the pause button does.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await(() -> service.getState() == 5);

        // With repeat off, the end of the last track ends playback.
        RepeatButton repeat = front.findViewById(R.id.repeat);
        // Repeat is clicked at most three times, stopping as soon as the controller reports
        // REPEAT_OFF.
        for (int i = 0; i < 3 && PlaybackController.getInstance().getRepeatMode() != IMediaPlayer.RepeatMode.REPEAT_OFF; i++) {
            repeat.performClick();
        }
        from = states.size();
        frontPlayer.findViewById(R.id.next).performClick();
        awaitStarted(service, second, states, from);
        ListView frontList = front.findViewById(R.id.playlist);
        // The second row's now_playing mark shows once the playlist has caught up with the skip.
        await(() -> frontList.getChildAt(1).findViewById(R.id.now_playing).isShown());
        // Only a 6 sent after this point counts, since an earlier stop could already be in the
        // list.
        int end = states.size();
        endTrack();
        await(() -> states.lastIndexOf(6) >= end);
        // The layout moves on in the background after stopping: waits until that has returned.
        await(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream).noneMatch(frame ->
                frame.getClassName().equals(MediaPlayerLayout.class.getName()) && frame.getMethodName().equals("playNext")));
        assertEquals(second.getPath(), service.getCurrentSource());
        assertEquals(6, service.getState());

        // With Now playing closed, a track's end goes on to the next track, and the last one's end stops there.
        frontScreen.pause().stop().destroy();
        // With no Now playing screen, playback is started through PlaybackController instead of a
        // layout.
        PlaybackController.getInstance().openPath(first.getPath());
        awaitPlaying(service, first);
        endTrack();
        awaitPlaying(service, second);
        // After the last track ends, the source stays on the second track and state 7 is checked
        // right away, with no wait.
        endTrack();
        assertEquals(second.getPath(), service.getCurrentSource());
        assertEquals(7, service.getState());
    }

    @Test
    public void fullscreenVideoPreparesAndPlaysALocalFile() throws Exception {
        File video = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 1024 zero bytes give the file a size; what it plays as comes from the MediaInfo
            // registered next.
            out.write(new byte[1024]);
        }
        // The shadow is told the file lasts 60000 ms and needs no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(app, VideoFullscreenActivity_.class)
                .putExtra("sourceId", video.getPath()).putExtra("localFilePath", video.getPath());
        VideoFullscreenActivity_ screen = Robolectric.buildActivity(VideoFullscreenActivity_.class, intent).setup().get();

        BackgroundPlayer player = BackgroundPlayer.getInstance();
        // The background player must reach state 3 on this file before the size is reported.
        await(() -> player.getState() == 3 && video.getPath().equals(player.getSourceId()));
        // The decoder reports the picture's size (Robolectric decodes none); the view then starts it.
        player.onVideoSizeChanged(null, 320, 240);
        await(player::isPlaying);

        // The centre control says in words what a tap on it does, and does it.
        Button pause = screen.findViewById(R.id.pause);
        await(() -> AppStart.drawn(pause) && "Pause".contentEquals(pause.getText()));
        // The button must be at least 48 dp high and no narrower than it is high; at density 2.0
        // that is at least 96 px.
        assertTrue(pause.getHeight() >= 48 * app.getResources().getDisplayMetrics().density && pause.getWidth() >= pause.getHeight());
        pause.performClick();
        await(() -> !player.isPlaying() && "Play".contentEquals(pause.getText()));
        pause.performClick();
        await(() -> player.isPlaying() && "Pause".contentEquals(pause.getText()));
    }

    @Test
    public void registeredDlnaRendererPlaysTheNextTrackAndPauses() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/x-wav");
        File first = wav(new File(app.getFilesDir(), "dlna/1 first.wav"));
        File second = wav(new File(app.getFilesDir(), "dlna/2 second.wav"));
        MediaPlayerService service = startPlayerService();
        // The renderer's fields are static and outlive each test, so they are cleared first.
        Renderer.uri = Renderer.playedUri = null;
        Renderer.paused = false;
        // The binder reads Renderer's annotations into a service, and the manager creates the
        // Renderer object that handles its actions.
        LocalService<Renderer> transport = new AnnotationLocalServiceBinder().read(Renderer.class);
        transport.setManager(new DefaultServiceManager<>(transport, Renderer.class));
        // A random UDN gives each run a device identity of its own.
        LocalDevice renderer = new LocalDevice(new DeviceIdentity(new UDN(java.util.UUID.randomUUID())),
                new UDADeviceType("MediaRenderer"), new DeviceDetails("Living room", new ManufacturerDetails("Epson"),
                new ModelDetails("Bravia", null, "1.0")), transport);
        DlnaDeviceRegistry registry = DlnaDeviceRegistry.getInstance(app);
        // Adding the local device to the registry's jupnp registry is what makes it appear among
        // the registry's devices.
        registry.getUpnpService().getRegistry().addDevice(renderer);

        DlnaDevice[] devices = registry.getDevices();
        assertEquals(1, devices.length);
        // The device is selected before Now playing is built, so the screen starts with it chosen.
        DeviceSelection.getInstance(app).setSelectedDevice(devices[0]);
        NowPlayingActivity_ activity = Robolectric.buildActivity(NowPlayingActivity_.class,
                NowPlayingActivity.createIntent(app)).setup().get();
        idle();
        // The device list names the renderer by its own name, not by its maker and model.
        ListDevicesDialog.showDialog(activity.getSupportFragmentManager(), null);
        idle();
        ListDevicesDialog list = (ListDevicesDialog) activity.getSupportFragmentManager().findFragmentByTag("ListDevicesDialog");
        ListView rows = list.getDialog().findViewById(R.id.contentListView);
        // The list fills asynchronously, so the test waits for its single row before reading the
        // title.
        await(() -> rows.getChildCount() == 1);
        assertEquals("Living room", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.dismiss();
        MediaPlayerLayout player = activity.findViewById(R.id.media_player);
        // The track starts locally, and the player type is switched to DLNA only once it is
        // playing.
        player.playPath(first.getPath());
        awaitPlaying(service, first);
        service.setPlayerType(PlayerType.DLNA);

        String expected = proxyUri(first);
        // The renderer must have been told to play the proxy address built for the file, not the
        // file's path.
        await(() -> expected.equals(Renderer.playedUri));
        assertTrue(expected, expected.contains("/source_id/"));

        await(() -> service.getState() == 4);
        player.findViewById(R.id.next).performClick();
        // Next must reach the renderer with the second track's proxy address while the service
        // reports state 4.
        await(() -> proxyUri(second).equals(Renderer.playedUri) && service.getState() == 4);
        player.findViewById(R.id.pause).performClick();
        await(() -> Renderer.paused && service.getState() == 5);
    }

    private static String proxyUri(File track) {
        // The file path is turned into the proxy URL and then into the form given to a DLNA
        // player.
        return MediaProxyService.toProxyUri(MediaProxyService.buildProxyUrl(track.getPath(), false), PlayerType.DLNA).toString();
    }

    /** Each DLNA call sets the state it asks for; a renderer's late answer to an earlier call does not undo it. */
    @Test
    public void dlnaStateFollowsTheCallsNotTheRenderersLateAnswers() {
        List<DLNAController.CommandCallback> unanswered = new java.util.ArrayList<>();
        DlnaPlayer player = DlnaPlayer.getInstance();
        // The fake controller answers play and pause at once, but keeps seek and stop callbacks
        // until the test answers them.
        ReflectionHelpers.setField(player, "controller", new DLNAController() {
            @Override
            public void play(PlayCallback callback) {
                callback.onResult();
            }

            @Override
            public void pause(PauseCallback callback) {
                callback.onResult();
            }

            @Override
            public void seek(long position, SeekCallback callback) {
                unanswered.add(callback);
            }

            @Override
            public void stop(StopCallback callback) {
                unanswered.add(callback);
            }
        });
        // A device with no inner device is enough here, since the fake controller never uses it.
        player.setDevice(new DlnaDevice(null));
        player.play();
        assertEquals(4, player.getState());

        // The seek is answered after the pause.
        player.seekTo(30_000);
        player.pause();
        // The first held callback is the seek's; answering it after the pause must leave state 5
        // in place.
        unanswered.remove(0).onResult();
        assertEquals(5, player.getState());

        // Stopped before the renderer answers: a play that follows loads the new item.
        player.stop();
        assertEquals(6, player.getState());
    }

    /** A DLNA media renderer's AVTransport service that keeps what it is told. */
    @UpnpService(serviceId = @UpnpServiceId("AVTransport"), serviceType = @UpnpServiceType("AVTransport"))
    @UpnpStateVariables({
            // Each action argument below names one of these state variables, which jupnp needs to
            // type the arguments.
            @UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false),
            @UpnpStateVariable(name = "AVTransportURI", datatype = "string", sendEvents = false),
            @UpnpStateVariable(name = "AVTransportURIMetaData", datatype = "string", sendEvents = false),
            @UpnpStateVariable(name = "TransportPlaySpeed", datatype = "string", sendEvents = false),
            @UpnpStateVariable(name = "CurrentTrack", datatype = "ui4", sendEvents = false),
            @UpnpStateVariable(name = "CurrentTrackDuration", datatype = "string", sendEvents = false),
            @UpnpStateVariable(name = "CurrentTrackMetaData", datatype = "string", sendEvents = false),
            @UpnpStateVariable(name = "CurrentTrackURI", datatype = "string", sendEvents = false),
            @UpnpStateVariable(name = "RelativeTimePosition", datatype = "string", sendEvents = false),
            @UpnpStateVariable(name = "AbsoluteTimePosition", datatype = "string", sendEvents = false),
            @UpnpStateVariable(name = "RelativeCounterPosition", datatype = "i4", sendEvents = false),
            @UpnpStateVariable(name = "AbsoluteCounterPosition", datatype = "i4", sendEvents = false)})
    public static class Renderer {
        // The fields are static because jupnp's service manager creates the Renderer object, and
        // volatile because actions run on jupnp threads while the test reads them.
        static volatile String uri;
        /** The item of the last Play. */
        static volatile String playedUri;
        static volatile boolean paused;

        @UpnpAction
        public void setAVTransportURI(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
                                      @UpnpInputArgument(name = "CurrentURI", stateVariable = "AVTransportURI") String currentUri,
                                      @UpnpInputArgument(name = "CurrentURIMetaData", stateVariable = "AVTransportURIMetaData") String metaData) {
            // Setting the address alone is not a play; playedUri changes only when Play arrives.
            uri = currentUri;
        }

        @UpnpAction
        public void play(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
                         @UpnpInputArgument(name = "Speed", stateVariable = "TransportPlaySpeed") String speed) {
            // Play records the address set last, so playedUri shows which item was started.
            playedUri = uri;
            paused = false;
        }

        @UpnpAction
        public void pause(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id) {
            paused = true;
        }

        /** Where it is, as Now playing asks every second. */
        @UpnpAction(out = {
                @UpnpOutputArgument(name = "Track", stateVariable = "CurrentTrack", getterName = "getTrack"),
                @UpnpOutputArgument(name = "TrackDuration", stateVariable = "CurrentTrackDuration", getterName = "getTrackDuration"),
                @UpnpOutputArgument(name = "TrackMetaData", stateVariable = "CurrentTrackMetaData", getterName = "getTrackMetaData"),
                @UpnpOutputArgument(name = "TrackURI", stateVariable = "CurrentTrackURI", getterName = "getTrackURI"),
                @UpnpOutputArgument(name = "RelTime", stateVariable = "RelativeTimePosition", getterName = "getRelTime"),
                @UpnpOutputArgument(name = "AbsTime", stateVariable = "AbsoluteTimePosition", getterName = "getAbsTime"),
                @UpnpOutputArgument(name = "RelCount", stateVariable = "RelativeCounterPosition", getterName = "getRelCount"),
                @UpnpOutputArgument(name = "AbsCount", stateVariable = "AbsoluteCounterPosition", getterName = "getAbsCount")})
        public PositionInfo getPositionInfo(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id) {
            // A default PositionInfo is enough to answer the position requests.
            return new PositionInfo();
        }

        @UpnpAction
        public void stop(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id) {
        }
    }

    /** The colour of the play/pause button's placeholder. */
    private static int shownColor(View player) {
        // The button's drawable must be a BitmapDrawable; the pixel is read from the middle
        // column, second row of the bitmap.
        Bitmap shown = ((BitmapDrawable) ((ImageButton) player.findViewById(R.id.pause)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, 1);
    }

    /** The player service as Android runs it: created, bound by the controller, and its proxy started. */
    private MediaPlayerService startPlayerService() {
        Intent intent = new Intent(app, MediaPlayerService_.class);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService_.class, intent).create().get();
        // The binder is registered so that the controller's bind to MediaPlayerService_ gets this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService_.class),
                service.onBind(intent));
        // Creating the player service starts the proxy service, which must be the next started
        // service and is then created too.
        Intent proxy = shadowOf(app).getNextStartedService();
        assertEquals(MediaProxyService_.class.getName(), proxy.getComponent().getClassName());
        Robolectric.buildService(MediaProxyService_.class, proxy).create();
        return service;
    }

    private android.app.PendingIntent notificationButton(String label) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array carries the found intent out of the lambda.
        android.app.PendingIntent[] found = new android.app.PendingIntent[1];
        await(() -> {
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                for (Notification.Action action : notification.actions) {
                    // Actions are matched by their title, so the label must be the exact text
                    // shown on the button.
                    if (label.contentEquals(action.title)) {
                        found[0] = action.actionIntent;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    private static void awaitPlaying(MediaPlayerService service, File track) throws InterruptedException {
        await(() -> service.getState() == 4 && track.getPath().equals(service.getCurrentSource()));
    }

    /** A skip moves the playlist at once and restarts the player in the background: waits for the new track's own start. */
    private static void awaitStarted(MediaPlayerService service, File track, List<Integer> states, int from) throws InterruptedException {
        await(() -> {
            // The list is copied before a sublist is taken, so appends during the check cannot
            // disturb it.
            List<Integer> snapshot = new java.util.ArrayList<>(states);
            List<Integer> since = snapshot.subList(from, snapshot.size());
            // Both 2 and 4 must arrive after from; the old track's 4 from before the skip does not
            // count.
            return since.contains(2) && since.contains(4);
        });
        awaitPlaying(service, track);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's threads run until the condition holds (at most a minute, for a loaded machine). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 rounds of 20 ms, about a minute, each running the main looper before the
        // check.
        for (int i = 0; i < 3000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last looper run and check, so a timeout fails with "condition not reached".
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** A short silent PCM WAV file, registered with the media player shadow as 60 s of audio. */
    static File wav(File file) throws IOException {
        file.getParentFile().mkdirs();
        // Eight-bit mono PCM at 8000 samples per second, so 800 data bytes are 0.1 s of sound in
        // the file.
        byte[] data = new byte[800];
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes());
            // The RIFF size counts everything after this field: 4 bytes of "WAVE", 8 + 16 of
            // format chunk and 8 of data header make 36, plus the data.
            out.write(le(36 + data.length, 4));
            out.write("WAVEfmt ".getBytes());
            // A 16-byte format chunk of PCM format 1 and one channel.
            out.write(le(16, 4));
            out.write(le(1, 2));
            out.write(le(1, 2));
            out.write(le(8000, 4));
            // Byte rate is sample rate times channels times bytes per sample, 8000 × 1 × 1.
            out.write(le(8000, 4));
            out.write(le(1, 2));
            out.write(le(8, 2));
            out.write("data".getBytes());
            out.write(le(data.length, 4));
            out.write(data);
        }
        // The shadow is told the file lasts 60000 ms, which is what the player sees instead of the
        // 0.1 s in the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file;
    }

    private static byte[] le(int value, int bytes) {
        byte[] result = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            // Least significant byte first; le(8000, 4) gives 0x40, 0x1F, 0, 0, since 8000 =
            // 0x1F40.
            result[i] = (byte) (value >> (8 * i));
        }
        return result;
    }

    /** The local player's track plays to its end. */
    private static void endTrack() {
        // The local player's private mediaPlayer field is read by reflection, and its completion
        // listener is fired through the shadow as if the track had played out.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(LocalPlayer.getInstance(), "mediaPlayer")).invokeCompletionListener();
    }
}
