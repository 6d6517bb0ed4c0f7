/*
 * Simulates another app handing a file to the reader with ACTION_VIEW. sendView resolves the
 * intent through the package manager, asserts that it lands on CloudActivity_, builds that
 * activity and keeps its controller in the static field started. The tests cover a PDF file URI,
 * an EPUB served over content: by the nested SharedFiles provider registered under
 * com.other.files, and an mp3 sent with no MIME type, which must be refused with a toast and a
 * finishing activity. The @After method closes any open book with back and then destroys the
 * started activity.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.artifex.mupdf.viewer.ReaderView;
import com.lanvilor.app.R;
import com.lanvilor.reader.pdf.NewPdfController;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Another app sends a file with ACTION_VIEW: the reader opens what it reads and refuses the rest.
 * By name, the content: share comes first, as the app's first start of the process, as it is on a device.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class OpenFromOtherAppTest {
    /**
     * JUnit makes a new test instance per test, so main is null until that test calls sendView.
     */
    private CloudActivity_ main;
    /**
     * This is static so that the static sendView can record the controller. closeBook destroys it
     * after every test.
     */
    private static ActivityController<CloudActivity_> started;

    @After
    public void closeBook() throws InterruptedException {
        // Back is pressed only when a book fragment is showing. The wait then lets the fragment's
        // removal finish before the activity is torn down.
        if (main != null && ReadBookTest.bookFragment(main.getSupportFragmentManager()) != null) {
            main.onBackPressed();
            ReadBookTest.idleUntil(() -> ReadBookTest.bookFragment(main.getSupportFragmentManager()) == null);
        }
        // The other app's task ends: the screen goes, and with it what it registered on the bus.
        started.pause().stop().destroy();
    }

    /** The activity that the system picks for the intent, started with it. */
    static CloudActivity_ sendView(Uri uri, String type) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        // resolveActivity matches the manifest's filters against both data and type. In the mp3
        // test the type is null, so resolution there rests on the file URI alone.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(CloudActivity_.class.getName(), target.activityInfo.name);
        // setClassName pins the resolved component, so buildActivity starts exactly the activity
        // that the filters chose.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        started = Robolectric.buildActivity(CloudActivity_.class, view).setup();
        return started.get();
    }

    @Test
    public void pdfFileSentByAnotherAppOpensInTheReader() throws Exception {
        File pdf = ReadBookTest.makeBook("sent.pdf");

        main = sendView(Uri.fromFile(pdf), "application/pdf");
        ReaderView pages = ReadBookTest.shownPages(main);

        assertTrue(pages.getChildCount() > 0);
        // The book from makeBook is expected to have three pages, read through the shared
        // NewPdfController instance.
        assertEquals(3, NewPdfController.getInstance().getTotalPages());
    }

    /** Another app's provider: names the file and hands out what it holds. */
    public static class SharedFiles extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor names = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            names.addRow(new Object[]{uri.getLastPathSegment()});
            return names;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The same last segment names a file in external storage, where the EPUB test writes
            // sent.epub. If the file is missing, ParcelFileDescriptor.open throws
            // FileNotFoundException.
            File file = new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Only query and openFile hand out content. The other overrides return null or zero.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void epubContentSentByAnotherAppOpensInTheReader() throws Exception {
        File epub = new File(Environment.getExternalStorageDirectory(), "sent.epub");
        Book book = new Book();
        book.addSection("Chapter One", new Resource("<html><body><p>The first chapter tells of a plum.</p></body></html>".getBytes(), "one.xhtml"));
        book.addSection("Chapter Two", new Resource("<html><body><p>The second chapter tells of a pear.</p></body></html>".getBytes(), "two.xhtml"));
        try (FileOutputStream out = new FileOutputStream(epub)) {
            new EpubWriter().write(book, out);
        }
        // Registering SharedFiles under the com.other.files authority is what lets the content URI
        // below reach it.
        Robolectric.setupContentProvider(SharedFiles.class, "com.other.files");

        main = sendView(Uri.parse("content://com.other.files/sent.epub"), "application/epub+zip");
        ReaderView pages = ReadBookTest.shownPages(main);

        assertTrue(pages.getChildCount() > 0);
        // The two chapters written above are expected as two pages, read through the same
        // NewPdfController used for the PDF.
        assertEquals(2, NewPdfController.getInstance().getTotalPages());
    }

    @Test
    public void fileOfAnotherKindIsRefused() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        // The file is created empty and is sent with a null MIME type.
        song.createNewFile();

        main = sendView(Uri.fromFile(song), null);

        assertEquals(main.getString(R.string.unsupported_file_format), ShadowToast.getTextOfLatestToast());
        // isFinishing shows that the activity closed itself after the toast, and the null book
        // fragment shows nothing was opened.
        assertTrue(main.isFinishing());
        assertNull(ReadBookTest.bookFragment(main.getSupportFragmentManager()));
    }
}
