package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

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

    private ActivityController<CloudActivity_> shown;

    @Test
    public void aCloudPdfOpenedByItsIdOrLinkOpensInTheReaderAndAnUnknownIdGetsTheError() throws Exception {
        CloudApiServer server = CloudHost.install();
        DownloadJobTest.bindDownloadService();
        server.getData().addUser("vera@example.com", "vera-password", "Vera", null);
        String own = server.getData().addFile("vera@example.com", "own.pdf", DownloadJobTest.book("own.pdf"));
        server.getData().addUser("olga@example.com", "olga-password", "Olga", null);
        String sharedFolder = server.getData().addSharedFolder("olga@example.com", "Reading", "vera@example.com", "read");
        String shared = server.getData().addFileToFolder(sharedFolder, "shared.pdf", DownloadJobTest.book("shared.pdf"));
        DownloadJobTest.signedIn("vera@example.com", "vera-password");

        assertOpensInTheReader(new Intent(Intent.ACTION_VIEW, Uri.parse("sourceId:/" + own)));
        assertOpensInTheReader(new Intent(Intent.ACTION_VIEW, Uri.parse("sourceId:/" + shared)));
        assertOpensInTheReader(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.cloud.example/file/" + own + "?ref=" + Uri.encode("sourceId:/" + own))));

        open(new Intent(Intent.ACTION_VIEW, Uri.parse("sourceId:/nosuchfile")));
        DownloadJobTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }

    private void assertOpensInTheReader(Intent view) throws InterruptedException {
        CloudActivity_ activity = open(view);
        DownloadJobTest.waitFor(() -> ReadBookTest.bookFragment(activity.getSupportFragmentManager()) != null);
        assertNotNull(ReadBookTest.bookFragment(activity.getSupportFragmentManager()));
        assertTrue(ReadBookTest.shownPages(activity).getChildCount() > 0);
    }

    /** The intent as Android delivers it: resolved to the app's activity that declares it, which replaces the one shown before. */
    private CloudActivity_ open(Intent view) {
        assertEquals(CloudActivity_.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        view.setClass(RuntimeEnvironment.getApplication(), CloudActivity_.class);
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        shown = Robolectric.buildActivity(CloudActivity_.class, view).setup();
        return shown.get();
    }
}
