/*
 * Drives one share end to end, from seeded server data to the library row the app writes. The test
 * seeds two users and two files on the CloudApiServer, then has the friend file both books into a
 * new folder and grant the reader read access. It then signs the reader in and checks that the
 * server holds exactly one folderShared notification. Next it delivers that notification as a push
 * to GcmIntentService_, presses Accept on the bar and polls until My Library lists both files and
 * the server reports the notification read. Api.getInstance() holds one session that passes from
 * friend to reader, so the calls must stay in this order.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.gcm.GcmIntentService_;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.models.NotificationInfo;
import com.lanvilor.sdk.wrapper.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import apiserver.CloudApiServer;

/**
 * My Library's notification bar: a friend shares a folder of books, the push that announces it
 * reaches GcmIntentService_, the bar shows the share, and Accept adds the books to My Library and
 * marks the notification read on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class SharedBooksNotificationTest {

    @Test
    public void aSharedFolderOfBooksShowsTheBarWhoseAcceptAddsTheBooks() throws Exception {
        CloudApiServer server = CloudHost.install();
        // The nanoTime suffix gives each run fresh addresses, so addUser never meets an account
        // already present in the server's data.
        String me = "reader" + System.nanoTime() + "@example.com";
        String friend = "friend" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        server.getData().addUser(friend, "secret-2", "Bo", null);
        String tale = server.getData().addFile(friend, "tale.txt", "Once upon a time".getBytes("UTF-8"));
        String fable = server.getData().addFile(friend, "fable.txt", "A fox and a crow".getBytes("UTF-8"));
        CloudActivity_ main = AppStart.mainScreen();

        // The friend shares a folder with the two books, through the API.
        Api.getInstance().loginWithPassword(friend, "secret-2");
        // These calls run in the friend's session opened just above; the root folder id is read
        // only after verifyUser.
        Api.getInstance().getShareBuilder().verifyUser();
        String root = Api.getInstance().getShareBuilder().getUser().getRootFolderId();
        String books = Api.getInstance().getFoldersBuilder().createFolder(root, "Books", null).getId();
        Api.getInstance().getFilesBuilder().moveFile(tale, books);
        Api.getInstance().getFilesBuilder().moveFile(fable, books);
        // Granting read membership is the event after which the reader's single folderShared
        // notification is asserted.
        Api.getInstance().getFoldersBuilder().addMember(books, me, FoldersRequestBuilder.PermissionType.read);

        // Switches the shared Api session to the reader, so the notifications listed next are the
        // reader's own.
        CloudFoldersTest.signIn(me, "secret-1");
        NotificationInfo[] notifications = Api.getInstance().getAccountBuilder().listNotifications(100, 0);
        assertEquals(1, notifications.length);
        assertEquals("folderShared", notifications[0].getType());
        String notificationId = notifications[0].getId();

        // The push, as the push service delivers it.
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps resolution inside the app, and the extras carry the id that Accept must
        // later mark read.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("notificationId", notificationId).putExtra("category", "folderShared")
                .putExtra("body", "Bo shares the folder Books");
        // Fails if the manifest stops routing the RECEIVE action to GcmIntentService_, not only if
        // the service misbehaves.
        assertEquals(GcmIntentService_.class.getName(), app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        // create() then startCommand hands the push intent to the service as Android would.
        Robolectric.buildService(GcmIntentService_.class, push).create().startCommand(0, 1);

        View bar = main.findViewById(R.id.notificationBar);
        View content = bar.findViewById(R.id.contentMain);
        // The wait also requires the folder name in the bar's text, because the bar can become
        // visible before its content is filled.
        waitFor(() -> bar.isShown() && "Books".equals(String.valueOf(((TextView) content.findViewById(R.id.textView)).getText())));
        assertTrue("the notification bar is not shown", bar.isShown());

        content.findViewById(R.id.btnAccept).performClick();
        // Accept's work spans a local write and a server call, so the wait covers both before the
        // assertions run.
        waitFor(() -> libraryNames().contains("fable.txt") && libraryNames().contains("tale.txt") && isRead(notificationId));
        // libraryNames returns a TreeSet, so the order is alphabetical and the string compare is
        // stable: fable before tale.
        assertEquals("[fable.txt, tale.txt]", libraryNames().toString());
        assertTrue("the notification is not read on the server", isRead(notificationId));
    }

    /**
     * Reads the "name" column of every My Library row into a sorted set; a null cursor yields an
     * empty set rather than an error.
     */
    private static Set<String> libraryNames() {
        Set<String> names = new TreeSet<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                CloudContract.MyLibrary.getMyLibraryNameUri(), null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    /**
     * Any exception from the lookup counts as unread, so waitFor keeps polling instead of failing
     * mid-wait.
     */
    private static boolean isRead(String notificationId) {
        try {
            return "read".equals(Api.getInstance().getAccountBuilder().getNotification(notificationId).getStatus());
        } catch (Exception e) {
            return false;
        }
    }

    /** Lets the syncs, the app's background work and the main looper's clock run until the condition holds, or about two minutes. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that already holds costs no
        // waiting; each round lets syncs run for up to 50 ms and advances the main looper's clock
        // by 100 ms.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            CloudHost.awaitSyncs(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A timeout passes silently; the final idle runs any due main-thread work, and the
        // caller's assertions then report the failure.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
