/*
 * Checks how the share sync fills and clears the local Shares table. The owner shares "Poems" with
 * the user, and after a requested share sync the table holds one row with the folder's name, id
 * and permission. The owner then removes the member, the user syncs again, and the table must be
 * empty. Api.getInstance() holds one session, so each login decides whose data the next calls see.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.syncadapter.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.CloudApiServer;

/** Sync requests run by SyncService_'s adapter against the cloud API stand-in write into CloudProvider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class SyncActionsTest {

    @Test
    public void sharedFoldersAreStoredAndTakenBackOnesDropped() throws Exception {
        CloudApiServer server = CloudHost.install();
        String user = "carol" + System.nanoTime() + "@example.com";
        server.getData().addUser(user, "carol-password", "Carol", null);
        String owner = "owner" + System.nanoTime() + "@example.com";
        server.getData().addUser(owner, "owner-password", "Olga", null);
        String folderId = server.getData().addSharedFolder(owner, "Poems", user, "read");
        AppStart.mainScreen();
        Api.getInstance().loginWithPassword(user, "carol-password");

        SyncService.getShares(false);
        // Waiting on the syncs makes the provider be read only after the requested sync has had
        // time to run.
        CloudHost.awaitSyncs(10_000);

        try (Cursor shares = RuntimeEnvironment.getApplication().getContentResolver().query(
                CloudContract.Shares.getSharesUri(), new String[]{"name", "content_id", "permissions"}, null, null, null)) {
            assertEquals(1, shares.getCount());
            assertTrue(shares.moveToFirst());
            assertEquals("Poems", shares.getString(0));
            assertEquals(folderId, shares.getString(1));
            assertEquals("read", shares.getString(2));
        }

        // The owner takes the share back; the next sync drops it.
        Api.getInstance().loginWithPassword(owner, "owner-password");
        // This runs in the owner's session; the first member listed is removed, and the folder was
        // shared with the user alone.
        Api.getInstance().getFoldersBuilder().removeMember(folderId,
                Api.getInstance().getFoldersBuilder().listMembers(folderId, 0, 10, null)[0].getId());
        // The session returns to the user, so the next sync reads the user's own shares.
        Api.getInstance().loginWithPassword(user, "carol-password");
        SyncService.getShares(false);
        CloudHost.awaitSyncs(10_000);
        try (Cursor shares = RuntimeEnvironment.getApplication().getContentResolver().query(
                CloudContract.Shares.getSharesUri(), null, null, null, null)) {
            assertEquals(0, shares.getCount());
        }
    }
}
