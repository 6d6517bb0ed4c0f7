package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.views.items.ItemsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import apiserver.CloudApiServer;

/**
 * Share link of a book that is only on the device, from My Library's row menu: it is uploaded into
 * the device's share folder (created and sent first), then its link goes to the chosen app; shared
 * again, the app gets the same link, with no second upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class ShareDeviceBookTest {

    @Test
    public void aDeviceBookIsUploadedAndItsLinkHandedToTheChosenApp() throws Exception {
        CloudApiServer server = CloudHost.install();
        DownloadJobTest.bindDownloadService();
        UploadJobTest.bindUploadService();
        server.getData().addUser("sara@example.com", "sara-password", "Sara", null);
        CloudActivity_ main = DownloadJobTest.signedIn("sara@example.com", "sara-password");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.SendActivity");
        FileDetailsTest.installApp(messenger, Intent.ACTION_SEND, "*/*");

        File book = ReadBookTest.makeBook("mine.pdf");
        String id = ReadBookTest.addToLibrary(book);
        View library = main.findViewById(R.id.fragment_master);
        String link = shareLink(app, library, id, messenger);
        FileInfo uploaded = Api.getInstance().getFilesBuilder().getFile(Uri.parse(link).getLastPathSegment());
        assertEquals(link, uploaded.getDownloadPage());
        assertEquals("mine.pdf", uploaded.getName());
        assertEquals(book.length(), uploaded.getSize());
        assertEquals("Shared from " + Build.MODEL, Api.getInstance().getFoldersBuilder().getFolder(uploaded.getParentId()).getName());

        // Shared again once the upload is done: the same link, and no second copy.
        DownloadJobTest.waitFor(() -> uploaded.getId().equals(linkOf(main, id)));
        assertEquals(link, shareLink(app, library, id, messenger));
        assertEquals(1, Api.getInstance().getFoldersBuilder().getFolderFiles(uploaded.getParentId(), 0, 100, null).length);
    }

    /** Share link from the book's row menu, in the sheet's link mode, to the app: the link that the app gets. */
    private static String shareLink(Application app, View library, String id, ComponentName messenger) throws Exception {
        DownloadJobTest.waitFor(() -> ReadBookTest.row(library, id) != null);
        ReadBookTest.row(library, id).findViewById(R.id.overflow).performClick();
        choose(app, R.id.menu_share_link);
        return linkFromSheet(app, messenger);
    }

    /** In the share sheet that the menu's Share link opens: link mode, then the app; the link that the app gets. */
    static String linkFromSheet(Application app, ComponentName messenger) throws Exception {
        DownloadJobTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        // No nearby device has answered: the devices row says so.
        RemainingScreensTest.assertDrawn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.devices_none));
        RecyclerView sheet = ReadBookTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        // The sheet's switcher: share the link, not the file.
        ReadBookTest.find(sheet, View.class, view -> view.getParent() == sheet
                && view.findViewById(R.id.share_file_switcher_title) != null).performClick();
        choose(app, R.id.share_link);
        ReadBookTest.find(sheet, View.class, view -> view.getParent() == sheet
                && view.findViewById(R.id.share_file_item_name) != null
                && messenger.getClassName().contentEquals(((TextView) view.findViewById(R.id.share_file_item_name)).getText()))
                .performClick();

        // A device's book goes up into the device's share folder, which is created first; then the app gets its link.
        UploadJobTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(messenger, shared.getComponent());
        return shared.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The link source id of the book's row in the library's list. */
    private static String linkOf(CloudActivity_ main, String id) {
        ContentsCursor rows = ((ItemsView) main.findViewById(R.id.items_view)).getContentsCursor();
        for (int i = 0; rows != null && !rows.isClosed() && rows.moveToPosition(i); i++) {
            if (id.equals(rows.getSourceId())) {
                return rows.getLinkSourceId();
            }
        }
        return null;
    }

    /** Chooses the item of the menu shown last. */
    static void choose(Application app, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ReadBookTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        int position = 0;
        while (((MenuItem) menu.getAdapter().getItem(position)).getItemId() != itemId) {
            position++;
        }
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
