/*
 * Exercises the sync that uploads local edits marked as pending. Each test signs in to a fresh
 * account on a CloudApiServer, edits folder and file rows through the content resolver on a worker
 * thread, and runs sendChanges. It then compares what the server reports through Api with the rows
 * read back from the provider. The @Before method seeds the root with notes.txt, Books and Archive
 * and syncs it down, so the provider already holds rows for them; @After logs out. Helpers read
 * rows as five-column string arrays and find server items by exact name among the first 100
 * children.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.CloudApiServer;

/**
 * The upload-changes sync sends each kind of local edit that CloudProvider marks as pending to the
 * cloud API stand-in and settles the row; a change that the server refuses is taken back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class PendingChangeSenderTest {

    /**
     * The integer value of STATE_IDLE. Rows are read back as strings, so comparisons use
     * String.valueOf(IDLE).
     */
    private static final int IDLE = CloudContract.StateValues.STATE_IDLE.getValue();

    /**
     * Id of the signed-in account's root folder, read from UserUtils.getPackageData after sign-in.
     * It is the parent of every seeded item.
     */
    private String root;

    /** Signed in to an account whose root holds the folders Books and Archive and the file notes.txt. */
    @Before
    public void signedIn() throws Exception {
        CloudApiServer server = CloudHost.install();
        // nanoTime makes the address differ on every setup, so each test signs in to an account of
        // its own.
        String email = "pending" + System.nanoTime() + "@example.com";
        server.getData().addUser(email, "secret-1", "Pat", null);
        server.getData().addFile(email, "notes.txt", "some notes".getBytes("UTF-8"));
        AppStart.mainScreen();
        CloudFoldersTest.signIn(email, "secret-1");
        root = UserUtils.getPackageData();
        // Both folders are created on the server directly through Api, not through the provider,
        // so only the syncs below bring them into local rows.
        Api.getInstance().getFoldersBuilder().createFolder(root, "Books", null);
        Api.getInstance().getFoldersBuilder().createFolder(root, "Archive", null);
        SyncService.getAppRootInfo(false);
        SyncService.getFolderContents(root, false);
        // The tests read rows and edit them right after this method returns, so the root and
        // folder syncs requested above must be done first. 20_000 is the limit passed to
        // awaitSyncs.
        CloudHost.awaitSyncs(20_000);
    }

    @After
    public void loggedOut() throws InterruptedException {
        CloudHost.logOut();
    }

    @Test
    public void folderCreateRenameMoveAndTrashReachTheServer() throws Exception {
        ContentValues created = new ContentValues();
        created.put("name", "Novels");
        created.put("parent_id", root);
        // Inserting under the root's subfolders URI makes a local folder that has no server id
        // yet. After sending, its source_id must equal the id the server gave Novels.
        onWorker(() -> resolver().insert(CloudContract.Folders.getSubfoldersUri(root), created));
        String books = serverFolder(root, "Books").getId();
        String archive = serverFolder(root, "Archive").getId();
        rename(CloudContract.Folders.getFoldersUri(), books, "Poetry");
        // A move is an update with no changed columns; move_to in the URI names the target folder.
        // edit adds tmp_transaction so that the values are not empty.
        edit(CloudContract.Folders.getFoldersUri().buildUpon().appendQueryParameter("move_to", books).build(),
                archive, new ContentValues());
        // The create, the rename and the move all go up in one upload.
        sendChanges();

        FolderInfo novels = serverFolder(root, "Novels");
        assertNotNull(novels);
        assertEquals(novels.getId(), folderRow("name=?", "Novels")[0]);
        // folderRow's indexes are 0 source_id, 1 parent_id, 2 state, 3 status and 4 name. So [3]
        // here is the status "normal", and [1] below is the parent.
        assertEquals("normal", folderRow("name=?", "Novels")[3]);
        assertEquals("Poetry", Api.getInstance().getFoldersBuilder().getFolder(books).getName());
        assertEquals(books, Api.getInstance().getFoldersBuilder().getFolder(archive).getParentId());
        assertEquals(books, folderRow("source_id=?", archive)[1]);

        // The trash is an update of status alone. It is sent in a second upload, so it acts on a
        // folder that the first upload already created.
        edit(CloudContract.Folders.getFoldersUri(), novels.getId(), status("trashed"));
        sendChanges();

        assertEquals("trashed", Api.getInstance().getFoldersBuilder().getFolder(novels.getId()).getStatus());
        // After both uploads, every folder touched is back to idle, so nothing is left pending.
        for (String id : new String[]{novels.getId(), books, archive}) {
            assertEquals(String.valueOf(IDLE), folderRow("source_id=?", id)[2]);
        }
    }

    @Test
    public void fileRenameCopyMoveAndTrashReachTheServer() throws Exception {
        String books = serverFolder(root, "Books").getId();
        String archive = serverFolder(root, "Archive").getId();
        String notes = serverFile(root, "notes.txt").getId();
        Uri files = CloudContract.Files2.getSearchOrAllUri(false);

        // The rename is sent on its own before the copy, so the server's copy in Books is found
        // under the new name diary.txt.
        rename(files, notes, "diary.txt");
        sendChanges();
        // getCopyToUri(books) with no changed values copies notes into Books. The original row
        // keeps root as its parent.
        edit(CloudContract.Files2.getCopyToUri(books), notes, new ContentValues());
        sendChanges();

        assertEquals("diary.txt", Api.getInstance().getFilesBuilder().getFile(notes).getName());
        FileInfo copy = serverFile(books, "diary.txt");
        assertNotNull(copy);
        assertEquals(books, fileRow("source_id=?", copy.getId())[1]);
        assertEquals(root, fileRow("source_id=?", notes)[1]);

        // The move of notes into Archive and the trash of the copy go up together in one upload.
        edit(files.buildUpon().appendQueryParameter("move_to", archive).build(), notes, new ContentValues());
        edit(files, copy.getId(), status("trashed"));
        sendChanges();

        assertEquals(archive, Api.getInstance().getFilesBuilder().getFile(notes).getParentId());
        assertEquals(archive, fileRow("source_id=?", notes)[1]);
        assertEquals("trashed", Api.getInstance().getFilesBuilder().getFile(copy.getId()).getStatus());
        assertEquals(String.valueOf(IDLE), fileRow("source_id=?", notes)[2]);
        assertEquals(String.valueOf(IDLE), fileRow("source_id=?", copy.getId())[2]);
    }

    @Test
    public void changesTheServerRefusesAreTakenBack() throws Exception {
        String books = serverFolder(root, "Books").getId();
        String notes = serverFile(root, "notes.txt").getId();
        // Each edit clashes with a name already in root: the folder is renamed to Archive, the
        // file to Books, and a new folder is also named Archive. The asserts expect all three to
        // be refused and undone.
        rename(CloudContract.Folders.getFoldersUri(), books, "Archive");
        rename(CloudContract.Files2.getSearchOrAllUri(false), notes, "Books");
        ContentValues created = new ContentValues();
        created.put("name", "Archive");
        created.put("parent_id", root);
        onWorker(() -> resolver().insert(CloudContract.Folders.getSubfoldersUri(root), created));
        sendChanges();

        assertEquals("Books", Api.getInstance().getFoldersBuilder().getFolder(books).getName());
        // Index 4 is the name: the refused rename is back to Books locally, and the row is idle
        // again.
        assertEquals("Books", folderRow("source_id=?", books)[4]);
        assertEquals(String.valueOf(IDLE), folderRow("source_id=?", books)[2]);
        assertEquals("notes.txt", fileRow("source_id=?", notes)[4]);
        assertEquals(String.valueOf(IDLE), fileRow("source_id=?", notes)[2]);
        // The refused new folder is gone; the Archive that was there stays.
        assertEquals(1, count(CloudContract.Folders.getFoldersUri(), "name=?", "Archive"));
        // A folder row with no source_id would be a local create the server never accepted. None
        // may remain.
        assertNull(folderRow("source_id IS NULL"));
    }

    private static void sendChanges() throws InterruptedException {
        SyncService.requestUploadChanges(true);
        CloudHost.awaitSyncs(20_000);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** An edit as the app writes it (off the main thread): CloudProvider marks the row as pending. */
    private static void edit(Uri uri, String sourceId, ContentValues values) throws InterruptedException {
        // An empty set gets the tmp_transaction flag so that the update carries a value. The move
        // and copy callers pass empty sets and put the action in the URI. The caller's
        // ContentValues object is changed in place.
        if (values.size() == 0) {
            values.put("tmp_transaction", Boolean.TRUE);
        }
        // A one-element array lets the lambda on the worker hand back the row count. The join in
        // onWorker makes that write visible here.
        int[] count = new int[1];
        onWorker(() -> count[0] = resolver().update(uri, values, "source_id=?", new String[]{sourceId}));
        // Exactly one row must match the source_id, so a wrong id, or a row that the sync never
        // brought in, fails here.
        assertEquals(1, count[0]);
    }

    private static void onWorker(Runnable edit) throws InterruptedException {
        // The edit runs off the main thread, and join holds the test until that thread ends.
        Thread worker = new Thread(edit);
        worker.start();
        worker.join();
    }

    private static void rename(Uri uri, String sourceId, String name) throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("name", name);
        edit(uri, sourceId, values);
    }

    private static ContentValues status(String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return values;
    }

    /** source_id, parent_id, state, status and name of the first matching row, or null. */
    private static String[] folderRow(String selection, String... args) {
        return row(CloudContract.Folders.getFoldersUri(), selection, args);
    }

    private static String[] fileRow(String selection, String... args) {
        return row(CloudContract.Files2.getSearchOrAllUri(false), selection, args);
    }

    /**
     * The projection's order fixes the indexes that the tests use. With no matching row the result
     * is null, which assertNull relies on.
     */
    private static String[] row(Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver().query(uri,
                new String[]{"source_id", "parent_id", "state", "status", "name"}, selection, args, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)};
        }
    }

    private static int count(Uri uri, String selection, String... args) {
        // A null projection asks for all columns; only the row count is used.
        try (Cursor cursor = resolver().query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    private static FolderInfo serverFolder(String parentId, String name) throws Exception {
        // Only one page from offset 0 with up to 100 subfolders is searched. The first exact name
        // match is returned, or null when none matches.
        for (FolderInfo folder : Api.getInstance().getFoldersBuilder().getSubfolders(parentId, 0, 100, null)) {
            if (name.equals(folder.getName())) {
                return folder;
            }
        }
        return null;
    }

    private static FileInfo serverFile(String parentId, String name) throws Exception {
        // The folder's files are listed through the folders builder, also as the first 100, and
        // the first file whose name is equal wins.
        for (FileInfo file : Api.getInstance().getFoldersBuilder().getFolderFiles(parentId, 0, 100, null)) {
            if (name.equals(file.getName())) {
                return file;
            }
        }
        return null;
    }
}
