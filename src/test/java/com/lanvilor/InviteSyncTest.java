/*
 * Checks that folder-member changes made in the app reach the server, by reading the member list
 * back through Api after each change. The first test drives the sync layer directly: local
 * invites, a permission change and a removal marked through a BatchOperation, each followed by a
 * sync wait. The second does the same through the members screen and the invite form. The third
 * removes a member chosen with its check box, then copies and shares the folder link and flips the
 * Public switch. The members and folderAccess helpers read server state. membersOrNull and
 * folderAccess return null on any exception, so waitFor keeps polling instead of failing. member
 * scrolls the list the way a user would.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudInvite;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.InviteProcessor;
import com.lanvilor.sdk.models.MemberInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.TreeMap;

import app.sync2.PermissionOperations;
import apiserver.CloudApiServer;

/**
 * Folder members: invites made in the app reach the stand-in with the upload-changes sync, and so
 * do a permission change and a removal; on the members screen, a member's permission change and
 * removal, and an invite by an address typed in the invite form; the folder's link, copied and
 * shared, and its Public switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class InviteSyncTest {

    @Test
    public void invitesPermissionChangeAndRemovalReachTheServer() throws Exception {
        CloudApiServer server = CloudHost.install();
        // The nanoTime suffix makes the address new on every run, so addUser never meets an
        // account already in the server's data.
        String user = "ivy" + System.nanoTime() + "@example.com";
        server.getData().addUser(user, "ivy-password", "Ivy", null);
        AppStart.mainScreen();
        Api.getInstance().loginWithPassword(user, "ivy-password");
        Api.getInstance().getShareBuilder().verifyUser();
        String rootId = Api.getInstance().getShareBuilder().getUser().getRootFolderId();
        // The folder is created on the server through Api, not in the app. It reaches the local
        // repository only through the folder-contents sync that follows.
        String folderId = Api.getInstance().getFoldersBuilder().createFolder(rootId, "Poems", null).getId();
        SyncService.getFolderContents(rootId, false);
        // Waits up to 20000 ms for the syncs that were started, so the repository lookup below
        // finds the folder.
        CloudHost.awaitSyncs(20_000);
        CloudItem folder = CloudItemRepository.getItemBySourceId(folderId, false);
        assertNotNull(folder);

        // What InvitePeopleActivity does with two addresses, then the sync that sends changes.
        InviteProcessor.createInvites(folder, new String[]{"ann@example.com", "bob@example.com"}, "read");
        // The invites exist only locally until this upload-changes sync sends them.
        SyncService.requestUploadChanges(true);
        CloudHost.awaitSyncs(20_000);
        // members returns a TreeMap, so its text lists addresses in sorted order and can be
        // compared as a fixed string.
        assertEquals("{ann@example.com=read, bob@example.com=read}", members(folderId).toString());
        // An empty pending list shows that the upload consumed both invites rather than leaving
        // them queued.
        assertEquals(0, InviteProcessor.loadPendingInvites().length);

        // No upload request follows this call: the test expects the permission change to reach the
        // server with only the sync wait.
        SyncService.setInvitePermission(folderId, "ann@example.com", "write");
        CloudHost.awaitSyncs(20_000);
        assertEquals("{ann@example.com=write, bob@example.com=read}", members(folderId).toString());

        // What the members list does for a removal: the row is marked, the change is sent.
        CloudInvite bob = InviteProcessor.findInvite(folderId, "bob@example.com");
        BatchOperation batch = new BatchOperation();
        // The invite's local row is marked "Removing" inside the batch. Nothing changes until
        // execute applies the batch, and the server learns of it only with the upload that
        // follows.
        PermissionOperations.updatePermissionValues(bob.localId, null, "bob@example.com", null, "Removing", true, batch);
        batch.execute(null);
        SyncService.requestUploadChanges(true);
        CloudHost.awaitSyncs(20_000);
        assertEquals("{ann@example.com=write}", members(folderId).toString());
    }

    @Test
    public void onTheMembersScreenAMembersPermissionChangeRemovalAndATypedInviteReachTheServer() throws Exception {
        CloudApiServer server = CloudHost.install();
        server.getData().addUser("owen@example.com", "owen-password", "Owen", "Hart");
        server.getData().addUser("vic@example.com", "vic-password", "Vic", "Lane");
        String folderId = server.getData().addSharedFolder("owen@example.com", "Poems", "vic@example.com", "read");
        CloudActivity_ main = DownloadJobTest.signedIn("owen@example.com", "owen-password");
        // Owen has confirmed his address, which inviting needs (the stand-in's accounts start unconfirmed).
        Api.getInstance().getShareBuilder().verifyUser();
        // The verified user is saved locally, so the app sees the confirmed state as well as the
        // server.
        UserUtils.saveCurrentUserInfo(Api.getInstance().getShareBuilder().getUser());

        // The folder's members, as its menu item Share opens them.
        main.showDialog(folderId, "Poems");
        // The folder is shared with "read", which the row is expected to show as "Can view".
        DownloadJobTest.waitFor(() -> "Can view".equals(permissionShown(main, "Vic Lane")));
        assertEquals("Can view", permissionShown(main, "Vic Lane"));

        member(main, "Vic Lane").performClick();
        ShareDeviceBookTest.choose(main.getApplication(), R.id.menuPermissionsEdit);
        // The server is polled through membersOrNull, because a failed request must keep the wait
        // going rather than end the test.
        DownloadJobTest.waitFor(() -> "{vic@example.com=write}".equals(membersOrNull(folderId)));
        assertEquals("{vic@example.com=write}", members(folderId).toString());
        // After the change to "write", the row's label is expected to read "Can edit".
        assertEquals("Can edit", permissionShown(main, "Vic Lane"));

        member(main, "Vic Lane").performClick();
        ShareDeviceBookTest.choose(main.getApplication(), R.id.menuPermissionsNone);
        DownloadJobTest.waitFor(() -> "{}".equals(membersOrNull(folderId)));
        assertEquals("{}", members(folderId).toString());

        // Invite people: an address typed in the form, then Send.
        main.findViewById(R.id.layoutInvitePeople).performClick();
        // The click must start InvitePeopleActivity_, which is then built from that same intent so
        // it gets the extras the members screen put on it.
        Intent started = AppStart.nextStarted(main);
        assertEquals(InvitePeopleActivity_.class.getName(), started.getComponent().getClassName());
        InvitePeopleActivity_ form = Robolectric.buildActivity(InvitePeopleActivity_.class, started).setup().get();
        EditText recipients = form.findViewById(R.id.newInvites);
        // The address goes in through an input connection, the same path a keyboard uses, rather
        // than through setText.
        recipients.onCreateInputConnection(new EditorInfo()).commitText("zoe@example.com", 1);
        shadowOf(form).clickMenuItem(R.id.menu_add);
        // A typed invite is expected to reach the server with "read" permission.
        DownloadJobTest.waitFor(() -> "{zoe@example.com=read}".equals(membersOrNull(folderId)));
        assertEquals("{zoe@example.com=read}", members(folderId).toString());
    }

    @Test
    public void membersSelectedOnTheMembersScreenAndRemovedLeaveTheFolderOnTheServer() throws Exception {
        CloudApiServer server = CloudHost.install();
        server.getData().addUser("owen@example.com", "owen-password", "Owen", "Hart");
        server.getData().addUser("vic@example.com", "vic-password", "Vic", "Lane");
        String folderId = server.getData().addSharedFolder("owen@example.com", "Poems", "vic@example.com", "read");
        CloudActivity_ main = DownloadJobTest.signedIn("owen@example.com", "owen-password");
        main.showDialog(folderId, "Poems");
        DownloadJobTest.waitFor(() -> "Can view".equals(permissionShown(main, "Vic Lane")));

        // The member's check box, then Remove in the menu of the bar that the selection shows.
        member(main, "Vic Lane").findViewById(R.id.flipCard).performClick();
        // Idling lets the selection bar appear after the check box is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The selection bar is the drawn Toolbar whose menu holds menu_remove, which tells it
        // apart from other toolbars in the window.
        ReadBookTest.find(main.getWindow().getDecorView(), Toolbar.class,
                bar -> AppStart.drawn(bar) && bar.getMenu().findItem(R.id.menu_remove) != null)
                .getMenu().performIdentifierAction(R.id.menu_remove, 0);
        DownloadJobTest.waitFor(() -> "{}".equals(membersOrNull(folderId)));
        assertEquals("{}", members(folderId).toString());

        // The folder's link, at the top of the list scrolled back: shown, copied, and shared to the app chosen.
        ListView list = main.findViewById(R.id.lvInvites);
        // Each step scrolls up half a list height and lets the list lay out again, until the top
        // row, which holds the link, is reached.
        while (list.canScrollList(-1)) {
            list.scrollListBy(-list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String link = "http://www.cloud.example/folder/" + folderId;
        assertEquals(link, ((TextView) main.findViewById(R.id.folder_link)).getText().toString());
        main.findViewById(R.id.copy_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.SendActivity");
        // Registers an app that takes ACTION_SEND on plain text, so the share dialog has a row to
        // pick.
        FileDetailsTest.installApp(messenger, Intent.ACTION_SEND, "text/plain");
        main.findViewById(R.id.share_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = ReadBookTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        int row = 0;
        // Each item of the share dialog's adapter is a Map whose "name" entry is compared with the
        // messenger's package name.
        while (!messenger.getPackageName().equals(((Map<?, ?>) apps.getAdapter().getItem(row)).get("name"))) {
            row++;
        }
        // The click passes the list's child at the same index, so the messenger's row must be
        // among the rows laid out from the top.
        apps.performItemClick(apps.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shared = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(messenger, shared.getComponent());
        assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));

        // Public: the switch's change reaches the server by itself, on and then off.
        for (String access : new String[] {"public", "private"}) {
            main.findViewById(R.id.folder_access).performClick();
            DownloadJobTest.waitFor(() -> access.equals(folderAccess(folderId)));
            assertEquals(access, folderAccess(folderId));
        }
    }

    /** The row of the members list that shows the name, scrolled to as a user does on the small screen; null while none does. */
    private static InviteListItem member(CloudActivity_ main, String name) {
        ListView list = main.findViewById(R.id.lvInvites);
        if (list == null) {
            return null;
        }
        InviteListItem row;
        // A row counts only when its name matches and its bottom edge is inside the list, so the
        // click lands on a fully shown row. Scrolling by half a height lets successive screens
        // overlap, so no row is skipped. If the list can no longer scroll, the loop ends and null
        // is returned.
        while ((row = ReadBookTest.find(list, InviteListItem.class, item -> name.contentEquals(item.getNameView().getText())
                && item.getBottom() <= list.getHeight())) == null && list.canScrollList(1)) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return row;
    }

    /** The permission that the member's row shows, or null while the row or its label isn't shown. */
    private static String permissionShown(CloudActivity_ main, String name) {
        InviteListItem row = member(main, name);
        // Null is returned when the row is missing or its permission label is hidden, so a
        // caller's wait goes on until the label is drawn.
        return row == null || !row.getPermissionView().isShown() ? null : row.getPermissionView().getText().toString();
    }

    private static String folderAccess(String folderId) {
        try {
            return Api.getInstance().getFoldersBuilder().getFolder(folderId).getAccess();
        } catch (Exception e) {
            return null;
        }
    }

    private static String membersOrNull(String folderId) {
        try {
            return members(folderId).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> members(String folderId) throws Exception {
        Map<String, String> members = new TreeMap<>();
        // Asks for the first 100 members from offset 0. Each member is keyed by its address, and a
        // repeated key would keep only the last permission.
        for (MemberInfo member : Api.getInstance().getFoldersBuilder().listMembers(folderId, 0, 100, null)) {
            members.put(member.getValue(), member.getPermissions());
        }
        return members;
    }
}
