package com.lanvilor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.lanvilor.sdk.wrapper.download.DownloadNotificationsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "Downloading" notification's intent opens the Downloading screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {

    @Test
    public void theDownloadingNotificationOpensTheDownloadingScreen() throws Exception {
        CloudHost.install();
        DownloadJobTest.bindDownloadService();
        AppStart.mainScreen();
        Uri uri = new Uri.Builder().scheme("download").authority(RuntimeEnvironment.getApplication().getPackageName())
                .appendEncodedPath("file1")
                .appendQueryParameter("notification_type",
                        String.valueOf(DownloadNotificationsController.NotificationType.OPEN_DOWNLOADING.ordinal()))
                .appendQueryParameter("notification_id", "0").build();
        CloudActivity_ activity = Robolectric.buildActivity(CloudActivity_.class,
                new Intent(Intent.ACTION_VIEW, uri, RuntimeEnvironment.getApplication(), CloudActivity_.class)).setup().get();
        DownloadJobTest.waitFor(() -> "com.lanvilor.fragments.DownloadingItemsFragment".equals(AppStart.shownFragment(activity)));
        assertEquals("com.lanvilor.fragments.DownloadingItemsFragment", AppStart.shownFragment(activity));
    }
}
