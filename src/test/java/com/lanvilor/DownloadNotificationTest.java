/*
 * Robolectric tests of the download notifications and where tapping them leads. The first builds
 * the URI that the ongoing notification carries and launches CloudActivity_ with it, checking the
 * fragment shown. The second downloads one book that is on the cloud and one deleted beforehand.
 * It finds each result through notification() by title and opens the finished one's content intent
 * as a tap would. Server setup, service binding, sign-in, polling and the downloaded-row check all
 * come from DownloadJobTest.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.actions.SelectedItemsTasks;

import com.lanvilor.app.R;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.download.DownloadNotificationsController;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.CloudApiServer;

/** The download notifications: "Downloading" opens the Downloading screen, a finished one the book, a failed one says so. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class DownloadNotificationTest {

    @Test
    public void theDownloadingNotificationOpensTheDownloadingScreen() throws Exception {
        CloudHost.install();
        DownloadJobTest.bindDownloadService();
        AppStart.mainScreen();
        // The notification type travels as the enum constant's ordinal, so the value sent follows
        // the order of NotificationType's constants; notification_id is fixed at 0.
        Uri uri = new Uri.Builder().scheme("download").authority(RuntimeEnvironment.getApplication().getPackageName())
                .appendEncodedPath("file1")
                .appendQueryParameter("notification_type",
                        String.valueOf(DownloadNotificationsController.NotificationType.OPEN_DOWNLOADING.ordinal()))
                .appendQueryParameter("notification_id", "0").build();
        CloudActivity_ activity = Robolectric.buildActivity(CloudActivity_.class,
                new Intent(Intent.ACTION_VIEW, uri, RuntimeEnvironment.getApplication(), CloudActivity_.class)).setup().get();
        // Polling gives the activity time to handle the view intent; the assertEquals after it is
        // what fails if the fragment never appears.
        DownloadJobTest.waitFor(() -> "com.lanvilor.fragments.DownloadingItemsFragment".equals(AppStart.shownFragment(activity)));
        assertEquals("com.lanvilor.fragments.DownloadingItemsFragment", AppStart.shownFragment(activity));
    }

    @Test
    public void aFinishedDownloadsNotificationOpensTheBookAndABookRemovedFromTheCloudEndsInTheFailure() throws Exception {
        CloudApiServer server = CloudHost.install();
        DownloadJobTest.bindDownloadService();
        server.getData().addUser("nell@example.com", "nell-password", "Nell", null);
        String kept = server.getData().addFile("nell@example.com", "kept.pdf", DownloadJobTest.book("kept.pdf"));
        String gone = server.getData().addFile("nell@example.com", "gone.pdf", DownloadJobTest.book("gone.pdf"));
        DownloadJobTest.signedIn("nell@example.com", "nell-password");

        download(kept);
        // notification() skips entries still showing the in-progress text, so this wait ends only
        // once the download has finished one way or the other.
        DownloadJobTest.waitFor(() -> notification("kept.pdf") != null);
        Notification finished = notification("kept.pdf");
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.download_completed), finished.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The activity is built from the intent saved in the notification's PendingIntent, which
        // is what tapping it would deliver.
        CloudActivity_ opened = Robolectric.buildActivity(CloudActivity_.class,
                shadowOf(finished.contentIntent).getSavedIntent()).setup().get();
        DownloadJobTest.waitFor(() -> ReadBookTest.bookFragment(opened.getSupportFragmentManager()) != null);
        assertNotNull(ReadBookTest.bookFragment(opened.getSupportFragmentManager()));

        // removed on the cloud (from another device) before its download reaches the server
        Thread remove = new Thread(() -> {
            try {
                Api.getInstance().getFilesBuilder().deleteFile(gone);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        remove.start();
        remove.join();
        download(gone);
        DownloadJobTest.waitFor(() -> notification("gone.pdf") != null);
        Notification failed = notification("gone.pdf");
        // The failure is recognised by the system warning icon and by text other than "completed";
        // its row must also not be marked downloaded.
        assertEquals(android.R.drawable.stat_sys_warning, failed.getSmallIcon().getResId());
        assertNotEquals(app.getString(R.string.download_completed), failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(DownloadJobTest.downloaded(gone));
    }

    /** The menu's Download, into the file's place on the device. */
    private static void download(String sourceId) {
        com.lanvilor.SelectedItems items = new com.lanvilor.SelectedItems();
        items.addFile(sourceId);
        SelectedItemsTasks.runInBackground(items, new File(FileProcessor.findBySourceId(sourceId).getLocalPath()).getParent());
    }

    /** The shown notification titled with the file's name that no longer says it is downloading. */
    private static Notification notification(String name) {
        Context app = RuntimeEnvironment.getApplication();
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            CharSequence title = shown.extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = shown.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (title != null && name.contentEquals(title) && text != null
                    && !app.getString(R.string.download_in_progress).contentEquals(text)) {
                return shown;
            }
        }
        return null;
    }
}
