package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.artifex.mupdf.viewer.ReaderView;
import com.lanvilor.app.R;
import com.lanvilor.reader.pdf.NewPdfController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Another app sends a file with ACTION_VIEW: the reader opens what it reads and refuses the rest. */
@RunWith(RobolectricTestRunner.class)
public class OpenFromOtherAppTest {
    private CloudActivity_ main;

    @After
    public void closeBook() throws InterruptedException {
        if (main != null && ReadBookTest.bookFragment(main.getSupportFragmentManager()) != null) {
            main.onBackPressed();
            ReadBookTest.idleUntil(() -> ReadBookTest.bookFragment(main.getSupportFragmentManager()) == null);
        }
    }

    /** The activity that the system picks for the intent, started with it. */
    static CloudActivity_ sendView(Uri uri, String type) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(CloudActivity_.class.getName(), target.activityInfo.name);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(CloudActivity_.class, view).setup().get();
    }

    @Test
    public void pdfFileSentByAnotherAppOpensInTheReader() throws Exception {
        File pdf = ReadBookTest.makeBook("sent.pdf");

        main = sendView(Uri.fromFile(pdf), "application/pdf");
        ReaderView pages = ReadBookTest.shownPages(main);

        assertTrue(pages.getChildCount() > 0);
        assertEquals(3, NewPdfController.getInstance().getTotalPages());
    }

    @Test
    public void fileOfAnotherKindIsRefused() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        song.createNewFile();

        main = sendView(Uri.fromFile(song), null);

        assertEquals(main.getString(R.string.unsupported_file_format), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertNull(ReadBookTest.bookFragment(main.getSupportFragmentManager()));
    }
}
