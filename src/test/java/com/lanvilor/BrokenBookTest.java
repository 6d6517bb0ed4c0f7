/*
 * Starts the app to its main screen, writes plain text into a file named as a PDF and adds it to
 * the library. Once its row appears it is tapped, and the run waits for a toast. The open must
 * fail with the reader's error text, and no ReaderView may exist anywhere in the window.
 */
package com.lanvilor;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.artifex.mupdf.viewer.ReaderView;
import com.lanvilor.app.R;
import com.lanvilor.reader.list.ReaderListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A book that can't be opened takes the reader's own error path (a class of its own: the failed open runs on after the test). */
@RunWith(RobolectricTestRunner.class)
public class BrokenBookTest {

    @Test
    public void aFileThatIsNoPdfShowsTheOpenError() throws Exception {
        CloudActivity_ main = AppStart.mainScreen();
        File broken = new File(ReadBookTest.makeBook("broken.pdf").getPath());
        // Overwrites what makeBook wrote with text, keeping the .pdf name so the file is still
        // listed as a book.
        java.nio.file.Files.write(broken.toPath(), "not a book".getBytes());
        ReadBookTest.addToLibrary(broken);

        View library = main.findViewById(R.id.fragment_master);
        ReadBookTest.idleUntil(() -> ReadBookTest.find(library, ReaderListItemView.class) != null);
        ReadBookTest.find(library, ReaderListItemView.class).performClick();
        // Waits for any toast; the assertion below then checks that it is the open error.
        ReadBookTest.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("Cannot open document"));
        assertNull(ReadBookTest.find(main.getWindow().getDecorView(), ReaderView.class));
    }
}
