/*
 * Checks that a book in a folder shared by another account shows its details and opens in another
 * app from two places. The test builds the server's accounts, the shared folder and the book,
 * signs in as the recipient, and opens the book once by its id so it becomes a library row. It
 * then reaches the details through the row's overflow menu and checks the title, size, date and
 * owner. Open with is checked twice: from the details screen, and from an activity started by a
 * download notification URI, where the viewer is picked in the OpenWithDialog. installApp
 * registers the outside viewer and is shared with InviteSyncTest.
 */
package com.lanvilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.download.DownloadNotificationsController;
import com.lanvilor.utils.ConvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

import apiserver.CloudApiServer;

/**
 * Details of a cloud book of My Library (another account's, shared with the user), drawn on the
 * screen, and its Open with, also reached from a download notification that opens the file in
 * another app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class FileDetailsTest {

    @Test
    public void detailsShowTheFileAndItsOwnerAndOpenWithOffersARegisteredViewer() throws Exception {
        // Taken before any setup, so the date check below still passes if the test runs across
        // midnight: the shown date may match this value or a date formatted at the time of the
        // check.
        String today = DateFormat.getDateInstance().format(new Date());
        CloudApiServer server = CloudHost.install();
        DownloadJobTest.bindDownloadService();
        // The owner account has a first and a last name; the details screen is expected to show
        // them joined, and that text is what marks the owner as loaded.
        server.getData().addUser("dana@example.com", "dana-password", "Dana", null);
        server.getData().addUser("olga@example.com", "olga-password", "Olga", "Berg");
        String folder = server.getData().addSharedFolder("olga@example.com", "Reading", "dana@example.com", "read");
        // The bytes are kept so the file handed to the viewer can be compared with them byte for
        // byte.
        byte[] book = DownloadJobTest.book("report.pdf");
        String id = server.getData().addFileToFolder(folder, "report.pdf", book);
        CloudActivity_ main = DownloadJobTest.signedIn("dana@example.com", "dana-password");
        Application app = RuntimeEnvironment.getApplication();
        // Without this registered activity, no app other than this one would take ACTION_VIEW on a
        // PDF, so Open with would have nothing to offer.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewerActivity");
        installApp(viewer, Intent.ACTION_VIEW, "application/pdf");

        // Read once, opened by its id: the book is then a row of My Library.
        ActivityController<CloudActivity_> reading = Robolectric.buildActivity(CloudActivity_.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sourceId:/" + id)).setClass(app, CloudActivity_.class)).setup();
        // The reading activity is closed only after its book fragment exists, because the book
        // turns into a library row only after it has been opened.
        DownloadJobTest.waitFor(() -> ReadBookTest.bookFragment(reading.get().getSupportFragmentManager()) != null);
        reading.pause().stop().destroy();

        View library = main.findViewById(R.id.fragment_master);
        DownloadJobTest.waitFor(() -> ReadBookTest.row(library, id) != null);
        ReadBookTest.row(library, id).findViewById(R.id.overflow).performClick();
        // Idling the main looper lets the popup menu that the click posted appear before its
        // window is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ReadBookTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        // The Details item is found by its id, not by a fixed index, so the test does not depend
        // on the order of the menu items.
        int position = 0;
        while (((MenuItem) menu.getAdapter().getItem(position)).getItemId() != R.id.open_details) {
            position++;
        }
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // The fragment can exist before the owner is fetched, so the wait also requires the
        // owner's name to be on screen.
        DownloadJobTest.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("details_child") != null
                && "Olga Berg".equals(text(main.getSupportFragmentManager().findFragmentByTag("details_child"), R.id.textOwnerName)));
        Fragment details = main.getSupportFragmentManager().findFragmentByTag("details_child");
        for (int shown : new int[]{R.id.tvTitle, R.id.tvFileSizeValue, R.id.tvFileDateValue, R.id.textOwnerName, R.id.bOpenWith}) {
            // The view's resource entry name is used as the failure message, so a failure names
            // the view that was not drawn.
            assertTrue(main.getResources().getResourceEntryName(shown), AppStart.drawn(details.getView().findViewById(shown)));
        }
        assertEquals("report.pdf", text(details, R.id.tvTitle));
        // The expected size goes through the same ConvertUtils formatter the screen uses, so the
        // test does not depend on units or rounding.
        assertEquals(ConvertUtils.formatFileSize((long) book.length), text(details, R.id.tvFileSizeValue));
        String shownDate = text(details, R.id.tvFileDateValue);
        assertTrue(shownDate, shownDate.equals(today) || shownDate.equals(DateFormat.getDateInstance().format(new Date())));
        assertEquals("Olga Berg", text(details, R.id.textOwnerName));

        // Open: the one viewer besides this app gets the book's copy on the device.
        details.getView().findViewById(R.id.bOpenWith).performClick();
        // peek leaves the intent in the queue, and getNext then takes it off, so the later wait
        // for the notification's launch sees only a new start.
        DownloadJobTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertOpenedIn(viewer, book, shadowOf(app).getNextStartedActivity());

        // The "download completed" notification that opens the file in another app: Open with lists the viewer.
        Uri notification = new Uri.Builder().scheme("download").authority(app.getPackageName()).appendEncodedPath(id)
                .appendQueryParameter("notification_type",
                        String.valueOf(DownloadNotificationsController.NotificationType.OPEN_OTHER_APP.ordinal()))
                .appendQueryParameter("notification_id", "0").build();
        CloudActivity_ notified = Robolectric.buildActivity(CloudActivity_.class,
                new Intent(Intent.ACTION_VIEW, notification, app, CloudActivity_.class)).setup().get();
        DownloadJobTest.waitFor(() -> notified.getSupportFragmentManager().findFragmentByTag("OpenWithDialog") != null);
        DialogFragment dialog = (DialogFragment) notified.getSupportFragmentManager().findFragmentByTag("OpenWithDialog");
        ListView apps = dialog.getDialog().findViewById(R.id.listView);
        int viewerRow = 0;
        // Each row of the dialog's list is a ResolveInfo, and the viewer's row is the one whose
        // activity class name matches.
        while (!viewer.getClassName().equals(((ResolveInfo) apps.getAdapter().getItem(viewerRow)).activityInfo.name)) {
            viewerRow++;
        }
        apps.performItemClick(apps.getAdapter().getView(viewerRow, null, apps), viewerRow, viewerRow);
        // A row is selected first, and then Just once starts the chosen app.
        dialog.getDialog().findViewById(R.id.buttonJustOnce).performClick();
        DownloadJobTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertOpenedIn(viewer, book, shadowOf(app).getNextStartedActivity());
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Passes only if the intent names the viewer, has ACTION_VIEW, and its data URI's path is a
     * readable local file holding exactly the book's bytes.
     */
    private static void assertOpenedIn(ComponentName viewer, byte[] book, Intent started) throws Exception {
        assertEquals(viewer, started.getComponent());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertArrayEquals(book, Files.readAllBytes(new File(started.getData().getPath()).toPath()));
    }

    /** Another app on the device, with an activity taking the action on the MIME type. */
    static void installApp(ComponentName activity, String action, String mimeType) throws IntentFilter.MalformedMimeTypeException {
        IntentFilter filter = new IntentFilter(action);
        // An implicit activity intent matches only activities whose filter has CATEGORY_DEFAULT,
        // so without it the viewer would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(mimeType);
        // The activity is registered with the package manager before its filter is attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
