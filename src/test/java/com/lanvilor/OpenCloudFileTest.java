/*
 * Checks that VIEW intents naming a cloud file open it full width in the reader for a signed-in
 * account, and that an unknown id shows a "File not found" toast. The test seeds a CloudApiServer
 * with the account's own PDF and with a PDF in a folder that another account shares with it. It
 * then opens them by sourceId:/<id>, and by an https link whose ref parameter carries the
 * sourceId. open resolves each intent through the package manager and replaces the previous
 * activity held in shown; assertOpensInTheReader builds on open and checks the pages.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.artifex.mupdf.viewer.ReaderView;
import com.lanvilor.app.R;
import com.lanvilor.views.ToolbarWithActionMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import apiserver.CloudApiServer;

/**
 * A cloud file opened by its id (VIEW sourceId:/<id>), the account's own or another account's
 * in a folder shared with it, or by a link, signed in to the cloud API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class OpenCloudFileTest {

    /**
     * Controller of the current activity. Each call to open destroys the previous one before
     * building a new one.
     */
    private ActivityController<CloudActivity_> shown;

    @Test
    public void aCloudPdfOpenedByItsIdOrLinkOpensInTheReaderAndAnUnknownIdGetsTheError() throws Exception {
        CloudApiServer server = CloudHost.install();
        DownloadJobTest.bindDownloadService();
        server.getData().addUser("vera@example.com", "vera-password", "Vera", null);
        String own = server.getData().addFile("vera@example.com", "own.pdf", DownloadJobTest.book("own.pdf"));
        server.getData().addUser("olga@example.com", "olga-password", "Olga", null);
        // The folder belongs to the second account and is shared with the signed-in one. The file
        // added to it is therefore not the signed-in account's own.
        String sharedFolder = server.getData().addSharedFolder("olga@example.com", "Reading", "vera@example.com", "read");
        String shared = server.getData().addFileToFolder(sharedFolder, "shared.pdf", DownloadJobTest.book("shared.pdf"));
        DownloadJobTest.signedIn("vera@example.com", "vera-password");

        CloudActivity_ reading = assertOpensInTheReader(new Intent(Intent.ACTION_VIEW, Uri.parse("sourceId:/" + own)));
        // The preview toolbar's up arrow closes the book, and the master pane shows again.
        View preview = reading.getSupportFragmentManager().findFragmentByTag("details").getView();
        // The toolbar sits inside the ToolbarWithActionMode of the details fragment's view. The
        // ImageButton that ReadBookTest.find returns from it is clicked as the up arrow.
        Toolbar toolbar = ((ToolbarWithActionMode) preview.findViewById(R.id.toolbarWithActionMode)).getToolbar();
        ReadBookTest.find(toolbar, ImageButton.class).performClick();
        // Idling the main looper runs the work queued by the click, so the fragment is already
        // removed when the asserts below run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReadBookTest.bookFragment(reading.getSupportFragmentManager()));
        assertTrue(AppStart.drawn(reading.findViewById(R.id.fragment_master)));
        assertOpensInTheReader(new Intent(Intent.ACTION_VIEW, Uri.parse("sourceId:/" + shared)));
        // The link carries the sourceId in its ref query parameter. Uri.encode escapes it, so the
        // colon becomes %3A and the slash becomes %2F.
        assertOpensInTheReader(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.cloud.example/file/" + own + "?ref=" + Uri.encode("sourceId:/" + own))));

        // The unknown id still has to resolve to CloudActivity_, because open asserts that; the
        // failure is expected only as the toast that follows.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("sourceId:/nosuchfile")));
        DownloadJobTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }

    /** The book's first page shows, across the screen. */
    private CloudActivity_ assertOpensInTheReader(Intent view) throws InterruptedException {
        CloudActivity_ activity = open(view);
        DownloadJobTest.waitFor(() -> ReadBookTest.bookFragment(activity.getSupportFragmentManager()) != null);
        assertNotNull(ReadBookTest.bookFragment(activity.getSupportFragmentManager()));
        ReaderView pages = ReadBookTest.shownPages(activity);
        assertTrue(pages.getChildCount() > 0);
        assertTrue(AppStart.drawn(pages));
        // A width equal to the decor view's shows that the reader spans the whole window rather
        // than a narrower pane.
        assertEquals(activity.getWindow().getDecorView().getWidth(), pages.getWidth());
        return activity;
    }

    /** The intent as Android delivers it: resolved to the app's activity that declares it, which replaces the one shown before. */
    private CloudActivity_ open(Intent view) {
        // Asserting the resolved activity tests the manifest's intent filter for each URI form
        // used. The explicit class set next only tells buildActivity what to build.
        assertEquals(CloudActivity_.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        view.setClass(RuntimeEnvironment.getApplication(), CloudActivity_.class);
        // On the first call shown is null. Afterwards the old activity is paused, stopped and
        // destroyed before the new one is set up.
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        shown = Robolectric.buildActivity(CloudActivity_.class, view).setup();
        return shown.get();
    }
}
