package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanvilor.client.CloudInvite;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.InviteProcessor;
import com.lanvilor.sdk.models.MemberInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.syncadapter.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.TreeMap;

import app.sync2.PermissionOperations;
import apiserver.CloudApiServer;

/** Folder members: invites made in the app reach the stand-in with the upload-changes sync, and so do a permission change and a removal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class InviteSyncTest {

    @Test
    public void invitesPermissionChangeAndRemovalReachTheServer() throws Exception {
        CloudApiServer server = CloudHost.install();
        String user = "ivy" + System.nanoTime() + "@example.com";
        server.getData().addUser(user, "ivy-password", "Ivy", null);
        AppStart.mainScreen();
        Api.getInstance().loginWithPassword(user, "ivy-password");
        Api.getInstance().getShareBuilder().verifyUser();
        String rootId = Api.getInstance().getShareBuilder().getUser().getRootFolderId();
        String folderId = Api.getInstance().getFoldersBuilder().createFolder(rootId, "Poems", null).getId();
        SyncService.getFolderContents(rootId, false);
        CloudHost.awaitSyncs(20_000);
        CloudItem folder = CloudItemRepository.getItemBySourceId(folderId, false);
        assertNotNull(folder);

        // What InvitePeopleActivity does with two addresses, then the sync that sends changes.
        InviteProcessor.createInvites(folder, new String[]{"ann@example.com", "bob@example.com"}, "read");
        SyncService.requestUploadChanges(true);
        CloudHost.awaitSyncs(20_000);
        assertEquals("{ann@example.com=read, bob@example.com=read}", members(folderId).toString());
        assertEquals(0, InviteProcessor.loadPendingInvites().length);

        SyncService.setInvitePermission(folderId, "ann@example.com", "write");
        CloudHost.awaitSyncs(20_000);
        assertEquals("{ann@example.com=write, bob@example.com=read}", members(folderId).toString());

        // What the members list does for a removal: the row is marked, the change is sent.
        CloudInvite bob = InviteProcessor.findInvite(folderId, "bob@example.com");
        BatchOperation batch = new BatchOperation();
        PermissionOperations.updatePermissionValues(bob.localId, null, "bob@example.com", null, "Removing", true, batch);
        batch.execute(null);
        SyncService.requestUploadChanges(true);
        CloudHost.awaitSyncs(20_000);
        assertEquals("{ann@example.com=write}", members(folderId).toString());
    }

    private static Map<String, String> members(String folderId) throws Exception {
        Map<String, String> members = new TreeMap<>();
        for (MemberInfo member : Api.getInstance().getFoldersBuilder().listMembers(folderId, 0, 100, null)) {
            members.put(member.getValue(), member.getPermissions());
        }
        return members;
    }
}
