/*
 * Checks that a PDF in the device's Books folder, once My Library's scan lists it, is uploaded to
 * the signed-in user's files by the Add to account action with the same MD5. The test binds the
 * upload service by hand, runs the app's own services as they are started, and polls first the
 * library list, then the server's folder.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import app.preview.LibraryFragment;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.upload.UploadService;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.Md5Utils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.items.ItemsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import apiserver.CloudApiServer;

/** "Add to account" on a book of the device, signed in: the book ends in My files on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class AddToAccountTest {

    @Test
    public void aDeviceBookAddedToTheAccountIsUploadedToMyFiles() throws Exception {
        CloudApiServer server = CloudHost.install();
        // A nanoTime address gives an account no other test has used, so no existence check is
        // needed.
        String me = "adder" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric binds no real service on its own; binding to UploadService then returns this
        // instance's binder.
        UploadService uploads = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                uploads.onBind(new Intent()));
        File book = new File(new File(Environment.getExternalStorageDirectory(), "Books"), "Tale.pdf");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), "%PDF-1.4\n% a tale kept on the device\n".getBytes("UTF-8"));
        // Marking the storage mounted and granting both permissions lets the app scan the shared
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        CloudActivity_ main = AppStart.mainScreen();
        CloudFoldersTest.signIn(me, "secret-1");

        // My Library finds the book (the scan service runs as the device would run it).
        ContentsCursor row = null;
        // Up to 600 rounds of about 150 ms; rounds 50, 150, 250 and so on (i % 100 == 50) refresh
        // the library in case an earlier scan missed the book.
        for (int i = 0; i < 600 && row == null; i++) {
            if (i % 100 == 50) { // pull to refresh: the library scans the storage again
                ((LibraryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_master)).onRefresh();
            }
            Intent service = shadowOf(app).getNextStartedService();
            // Each service the app starts from its services package is built and sent a start
            // command, since Robolectric only records started services.
            if (service != null && service.getComponent() != null && service.getComponent().getClassName().startsWith("com.lanvilor.services.")) {
                Robolectric.buildService((Class) Class.forName(service.getComponent().getClassName()), service)
                        .create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            row = bookRow(main, "Tale.pdf");
        }
        assertNotNull(row);

        // The book's menu item "Add to account".
        ContentsLogic.getInstance().handleMenuAction(main, R.id.menu_add_to_account, row, null);

        // The upload is expected in the folder whose id UserUtils.getPackageData returns, listed
        // up to 100 entries from offset 0.
        String root = UserUtils.getPackageData();
        FileInfo[] added = new FileInfo[1];
        UploadJobTest.waitFor(() -> {
            try {
                for (FileInfo file : Api.getInstance().getFoldersBuilder().getFolderFiles(root, 0, 100, null)) {
                    // Only an entry in normal status counts; the same name in any other status
                    // keeps the wait going.
                    if ("Tale.pdf".equals(file.getName()) && "normal".equals(file.getStatus())) {
                        added[0] = file;
                    }
                }
            } catch (Exception e) {
                // Listing errors end the wait with a failure rather than count as not yet
                // uploaded.
                throw new IllegalStateException(e);
            }
            return added[0] != null;
        });
        // Equal MD5 sums show the server holds the whole content of the local file.
        assertEquals(Md5Utils.fileMd5(book.getPath()), added[0].getMd5());
    }

    /** The library list's row of the book, placed on it, or null while the list doesn't show it. */
    private static ContentsCursor bookRow(CloudActivity_ main, String name) {
        ItemsView items = main.findViewById(R.id.items_view);
        ContentsCursor rows = items == null ? null : items.getContentsCursor();
        // The loop stops at the first position past the end; on a match the cursor is returned
        // still placed on that row, which handleMenuAction then reads.
        for (int i = 0; rows != null && !rows.isClosed() && rows.moveToPosition(i); i++) {
            if (name.equals(rows.getString(rows.getColumnIndexOrThrow("name")))) {
                return rows;
            }
        }
        return null;
    }
}
