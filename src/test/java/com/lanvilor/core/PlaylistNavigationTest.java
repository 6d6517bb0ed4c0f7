/*
 * Checks Playlist against a four-entry folder cursor built from real empty files: three mp3 tracks
 * and a text file. The first test moves one playlist and a copy of it step by step with assertions
 * after each move; the second loads the same kind of cursor into a created MediaPlayerService_ and
 * checks how each repeat mode treats the last track. It also checks that the mode a service sets
 * is read back by a service built later.
 */
package com.lanvilor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.lanvilor.components.IMediaPlayer.RepeatMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's playlist: which tracks it takes, how it moves, and what each repeat mode does at its ends. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistNavigationTest {

    /**
     * Under the test application's files dir; folderOn creates it and the four files in it.
     */
    private final File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tracks");

    /** A folder listing of a.mp3, b.mp3, notes.txt, c.mp3 standing on the given file. */
    private ContentsCursor folderOn(String name) throws IOException {
        // Robolectric's MimeTypeMap knows no extensions until these are added; with them the
        // cursor gets types that let Playlist keep the three mp3 files and drop notes.txt.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        ContentsCursor cursor = ContentsCursor.createEmptyCursor(4);
        for (String child : new String[]{"a.mp3", "b.mp3", "notes.txt", "c.mp3"}) {
            File file = new File(folder, child);
            folder.mkdirs();
            // Empty files are enough, because only names and types are read.
            new FileOutputStream(file).close();
            ContentsCursor.fillFromFile(cursor.getMutableCursor(), file, false);
        }
        // Places the cursor on the named file, which becomes the playlist's starting track.
        cursor.moveToSourceId(new File(folder, name).getPath());
        return cursor;
    }

    /**
     * The file name of the current source, so the assertions do not depend on the files dir path.
     */
    private String current(Playlist playlist) {
        return new File(playlist.getCurrentSource()).getName();
    }

    @Test
    public void loadsTheAudioTracksAndMovesBetweenThem() throws IOException {
        Playlist playlist = new Playlist(folderOn("b.mp3"));
        assertEquals(3, playlist.size());
        assertEquals("b.mp3", current(playlist));

        assertTrue(playlist.hasNextItem());
        assertEquals("c.mp3", current(playlist));
        assertFalse(playlist.hasNextItem());
        assertEquals("c.mp3", current(playlist));
        assertTrue(playlist.canGoPrevious());
        assertEquals("a.mp3", current(playlist));
        assertFalse(playlist.hasPreviousItem());
        assertTrue(playlist.canGoNext());
        assertEquals("c.mp3", current(playlist));

        // A copy moves on its own.
        Playlist copy = playlist.copy();
        assertTrue(copy.hasPreviousItem());
        assertEquals("c.mp3", current(playlist));
        assertEquals("b.mp3", current(copy));
    }

    @Test
    public void repeatModesDecideWhatFollowsTheEnds() throws Exception {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService_.class).create().get();
        // Loaded on the last track, c.mp3, so each repeat mode meets the end of the list.
        service.playlist.load(folderOn("c.mp3"), true);

        service.setRepeatMode(RepeatMode.REPEAT_OFF);
        // REPEAT_OFF at the last track gives no next and leaves the position on c.
        assertFalse(service.hasNext(true));
        assertEquals("c.mp3", current(service.playlist));

        service.setRepeatMode(RepeatMode.REPEAT_ONE);
        assertTrue(service.hasNext(true));
        assertEquals("c.mp3", current(service.playlist));

        service.setRepeatMode(RepeatMode.REPEAT_ON);
        assertTrue(service.hasNext(true));
        // REPEAT_ON wraps from the last track to the first, and hasPrevious wraps back again.
        assertEquals("a.mp3", current(service.playlist));
        assertTrue(service.hasPrevious(true));
        assertEquals("c.mp3", current(service.playlist));

        // Without strict, the ends stop the move whatever the mode.
        assertFalse(service.hasNext(false));

        // The mode is kept for the next start of the service (the app's preferences write later).
        service.setRepeatMode(RepeatMode.REPEAT_ONE);
        RepeatMode stored = null;
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, building a fresh service each
        // time until one reads back REPEAT_ONE.
        for (int i = 0; i < 500 && stored != RepeatMode.REPEAT_ONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            stored = Robolectric.buildService(MediaPlayerService_.class).create().get().getRepeatMode();
        }
        assertEquals(RepeatMode.REPEAT_ONE, stored);
    }
}
