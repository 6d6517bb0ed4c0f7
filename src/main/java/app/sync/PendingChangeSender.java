/*
 * Pushes rows whose state column is not idle to the server through the SDK request builders, then
 * writes each row back. sendAll takes folders first, then account files, then search-result files,
 * then shares. Every path ends in updateRow or deleteRow, which run one BatchOperation on the
 * table's URI passed through SyncStateOperations.withSyncAdapterFlag, then report the affected
 * parent folder ids to CloudSyncAdapter.notifySyncFolders. Only RestStatusCodeException is caught
 * per row, so any other ForsharedSdkException leaves sendAll at the row where it was thrown.
 * restore uses the same settle helpers without going through the pending lists.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.lanvilor.SelectedItems;
import com.lanvilor.client.CloudDocument;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.CloudItemStorage;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import app.sync2.SyncStateOperations;

import java.util.HashSet;
import java.util.List;

/**
 * Sends the local edits that CloudProvider marks with a pending state (CloudContract.StateValues)
 * to the server, one row at a time, and settles each row: it takes the server's answer and its
 * state goes back to idle. A change that the server refuses is dropped: the row gets the server's
 * data back, or goes when the server has no such item. A connection failure leaves the remaining
 * rows pending for the next run.
 */
public final class PendingChangeSender {

    private static final String TAG = "PendingChangeSender";

    /**
     * Folder table URI, read once when the class loads and shared by every folder update and
     * delete.
     */
    private static final Uri FOLDERS = CloudContract.Folders.getFoldersUri();

    private PendingChangeSender() {
    }

    /** Sends the pending folders, files (of the account and of search results) and shares. */
    public static void sendAll() throws ForsharedSdkException {
        for (CloudItem folder : CloudItemRepository.getPendingItems()) {
            // A refused folder is reverted and the loop goes on to the next one; the catch covers
            // only the REST status error, so any other error ends the loop.
            try {
                sendFolder(folder);
            } catch (RestStatusCodeException e) {
                Log.error(TAG, "Folder change refused: " + e.getMessage(), e);
                revertFolder(folder);
            }
        }
        // The flag picks both the pending query and the table URI used when each row is settled.
        sendFiles(false);
        sendFiles(true);
        for (CloudDocument share : CloudItemStorage.getSyncingItems()) {
            try {
                sendShare(share);
            } catch (RestStatusCodeException e) {
                Log.error(TAG, "Share change refused: " + e.getMessage(), e);
                // A refused share change is not retried: the row only goes back to idle and keeps
                // its local data.
                updateRow(CloudContract.Shares.getSharesUri(), share.localId, idle());
            }
        }
    }

    /** findFilesToSync returns one row at a time; each settled row leaves the pending set. */
    private static void sendFiles(boolean search) throws ForsharedSdkException {
        // The list is queried again on each pass and only its first element is used, so each pass
        // must take that row out of the pending set by settling or deleting it, or the same row
        // comes back; an error other than the REST status one leaves the loop by propagating.
        for (List<CloudFile> files; !(files = FileProcessor.findFilesToSync(search)).isEmpty(); ) {
            CloudFile file = files.get(0);
            try {
                sendFile(file, search);
            } catch (RestStatusCodeException e) {
                Log.error(TAG, "File change refused: " + e.getMessage(), e);
                revertFile(file, search);
            }
        }
    }

    private static void sendFolder(CloudItem folder) throws ForsharedSdkException {
        FoldersRequestBuilder folders = Api.getInstance().getFoldersBuilder();
        String id = folder.getSourceId();
        // The row's integer state picks the request; each branch settles the row only after its
        // request returns, so a thrown error leaves the row pending.
        switch (CloudContract.StateValues.valueOf(folder.getState())) {
            case STATE_POSTING:
                // A new folder has no server id yet; settleFolder writes the id the server returns
                // into source_id.
                settleFolder(folder, folders.createFolder(folder.getParentId(), folder.getName(), null));
                break;
            case STATE_PUTTING:
                settleFolder(folder, folders.updateFolder(folder.toSdkEntry()));
                break;
            case STATE_COPYING:
                // The copy is a new server folder, stored by refreshItems as its own row; the
                // source row gets no server data and only goes idle.
                CloudItemRepository.refreshItems(new FolderInfo[]{folders.copyFolder(id, folder.getLabel())},
                        false, false, false);
                settleFolder(folder, null);
                break;
            case STATE_MOVING:
                settleFolder(folder, folders.moveFolder(id, folder.getLabel()));
                break;
            case STATE_MOVING_TO_TRASH:
                settleFolder(folder, folders.trashFolder(id));
                break;
            case STATE_RESTORING_FROM_TRASH:
                settleFolder(folder, folders.untrashFolder(id, null));
                break;
            case STATE_DELETING:
                try {
                    // Any error other than not-found skips the row delete below, so the row stays
                    // pending or, for a REST status error, is reverted by sendAll.
                    folders.deleteFolder(id);
                } catch (ResourceNotFoundException ignored) {
                    // Already gone on the server.
                }
                deleteRow(FOLDERS, folder.localId, folder.getParentId());
                break;
            // States with no case here send no request and only go back to idle.
            default:
                settleFolder(folder, null);
                break;
        }
    }

    private static void sendFile(CloudFile file, boolean search) throws ForsharedSdkException {
        FilesRequestBuilder files = Api.getInstance().getFilesBuilder();
        String id = file.getSourceId();
        switch (CloudContract.StateValues.valueOf(file.getState())) {
            case STATE_PUTTING:
                settleFile(file, search, files.updateFile(file.toSdkModel()));
                break;
            case STATE_COPYING: {
                // The copy is requested before anything local changes, so a refused copy leaves
                // the source row to revertFile.
                FileInfo copy = files.copyFile(id, file.getLabel(), null);
                settleFile(file, search, null);
                // The copy is stored as a new row, then a local broadcast carries the source id
                // and the copy's new id.
                FileProcessor.syncFiles(new CloudFile[]{CloudFile.fromSdkModel(copy)}, false, true, false, true);
                PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent("file_added_to_account")
                        .putExtra("original_id", id).putExtra("new_id", copy.getId()));
                break;
            }
            case STATE_MOVING:
                settleFile(file, search, files.moveFile(id, file.getLabel()));
                break;
            case STATE_MOVING_TO_TRASH:
                settleFile(file, search, files.trashFile(id));
                break;
            case STATE_RESTORING_FROM_TRASH:
                settleFile(file, search, files.untrashFile(id, null));
                break;
            case STATE_DELETING:
                try {
                    files.deleteFile(id);
                } catch (ResourceNotFoundException ignored) {
                    // Already gone on the server.
                }
                // The search flag picks the table, so a row from search results is deleted from
                // the search table.
                deleteRow(CloudContract.Files2.getSearchOrAllUri(search), file.localId, file.getParentId());
                break;
            default:
                settleFile(file, search, null);
                break;
        }
    }

    /** A share removed here is removed on the server; other share changes have no request. */
    private static void sendShare(CloudDocument share) throws ForsharedSdkException {
        Uri shares = CloudContract.Shares.getSharesUri();
        if (share.getState() == CloudContract.StateValues.STATE_DELETING.getValue()) {
            try {
                Api.getInstance().getShareBuilder().getPictureApi().deleteShare(share.getSourceId());
            } catch (ResourceNotFoundException ignored) {
                // Already gone on the server.
            }
            // The parent id is null, so execute reports no folder, only the shares table.
            deleteRow(shares, share.localId, null);
        } else {
            updateRow(shares, share.localId, idle());
        }
    }

    /**
     * Undo of a move to trash: rows not sent yet only get their state back; items already in the
     * server's trash are taken out of it, unless only the database is to change.
     */
    public static void restore(SelectedItems items, boolean dbOnly) throws ForsharedSdkException {
        int movingToTrash = CloudContract.StateValues.STATE_MOVING_TO_TRASH.getValue();
        for (String id : items.getFolderSourceIds()) {
            CloudItem folder = CloudItemRepository.getItemBySourceId(id, false);
            // A folder still in the moving-to-trash state never reached the server's trash, so
            // settleFolder without server data sets it idle and its status back to normal with no
            // request.
            if (folder != null && folder.getState() == movingToTrash) {
                settleFolder(folder, null);
            } else if (!dbOnly) {
                FolderInfo restored = Api.getInstance().getFoldersBuilder().untrashFolder(id, null);
                if (folder != null) {
                    settleFolder(folder, restored);
                } else {
                    // A folder missing from the local table is added from the server's answer
                    // instead of updated.
                    CloudItemRepository.refreshItems(new FolderInfo[]{restored}, false, false, false);
                }
            }
        }
        for (String id : items.getFileSourceIds()) {
            CloudFile file = FileProcessor.findBySourceId(id);
            if (file != null && file.getState() == movingToTrash) {
                // Files are settled in the account table here, never in the search one.
                settleFile(file, false, null);
            } else if (!dbOnly) {
                FileInfo restored = Api.getInstance().getFilesBuilder().untrashFile(id, null);
                if (file != null) {
                    settleFile(file, false, restored);
                } else {
                    FileProcessor.syncFiles(new CloudFile[]{CloudFile.fromSdkModel(restored)}, false, true, false, true);
                }
            }
        }
    }

    /** A refused change: the server's folder comes back; a folder it never made or no longer has goes. */
    private static void revertFolder(CloudItem folder) throws ForsharedSdkException {
        // A folder still being created has no server id to look up, so its row is simply deleted.
        if (folder.getState() == CloudContract.StateValues.STATE_POSTING.getValue()) {
            deleteRow(FOLDERS, folder.localId, folder.getParentId());
            return;
        }
        try {
            // Any other refused change reads the folder back from the server and overwrites the
            // local row with it; a not-found answer means the row goes.
            settleFolder(folder, Api.getInstance().getFoldersBuilder().getFolder(folder.getSourceId()));
        } catch (ResourceNotFoundException e) {
            deleteRow(FOLDERS, folder.localId, folder.getParentId());
        }
    }

    private static void revertFile(CloudFile file, boolean search) throws ForsharedSdkException {
        try {
            // There is no posting case for files: every refused file change reads the file back by
            // its source id.
            settleFile(file, search, Api.getInstance().getFilesBuilder().getFile(file.getSourceId()));
        } catch (ResourceNotFoundException e) {
            deleteRow(CloudContract.Files2.getSearchOrAllUri(search), file.localId, file.getParentId());
        }
    }

    /** Writes the server's folder (when given) into the row and sets the row idle. */
    private static void settleFolder(CloudItem folder, FolderInfo server) {
        // Starting from idle() clears the state columns in the same update that writes the server
        // data.
        ContentValues values = idle();
        if (server != null) {
            values.put("source_id", server.getId());
            values.put("name", server.getName());
            values.put("parent_id", server.getParentId());
            values.put("path", server.getPath());
            values.put("status", server.getStatus());
            values.put("num_children", server.getNumChildren());
            values.put("num_files", server.getNumFiles());
            // The server's date is stored as epoch milliseconds; with no date the column is set to
            // null.
            values.put("modified", server.getModified() == null ? null : server.getModified().getTime());
            values.put("access", server.getAccess());
            values.put("permissions", server.getPermissions());
            values.put("owner_id", server.getOwnerId());
        } else if (folder.getState() == CloudContract.StateValues.STATE_MOVING_TO_TRASH.getValue()) {
            values.put("status", "normal");
        }
        // The old and the new parent are both reported: a move from folder A to B passes A and B,
        // while a settle without server data passes A and null.
        updateRow(FOLDERS, folder.localId, values, folder.getParentId(), server != null ? server.getParentId() : null);
    }

    /** Writes the server's file (when given) into the row and sets the row idle. */
    private static void settleFile(CloudFile file, boolean search, FileInfo server) {
        ContentValues values = idle();
        if (server != null) {
            values.put("source_id", server.getId());
            values.put("name", server.getName());
            values.put("parent_id", server.getParentId());
            values.put("path", server.getPath());
            values.put("status", server.getStatus());
            values.put("modified", server.getModified() == null ? null : server.getModified().getTime());
        } else if (file.getState() == CloudContract.StateValues.STATE_MOVING_TO_TRASH.getValue()) {
            values.put("status", "normal");
        }
        // Old and new parent ids go to execute, which drops nulls and duplicates.
        updateRow(CloudContract.Files2.getSearchOrAllUri(search), file.localId, values, file.getParentId(),
                server != null ? server.getParentId() : null);
    }

    /** Updates the row of the table (by _id) as the sync adapter; the folders' lists are told. */
    private static void updateRow(Uri table, long localId, ContentValues values, String... parentIds) {
        BatchOperation batch = new BatchOperation();
        // Rows are matched by the local _id, not by source id, so a row whose source_id changes in
        // this same update is still found.
        batch.addUpdate(SyncStateOperations.withSyncAdapterFlag(table, true), values,
                "_id=?", new String[]{String.valueOf(localId)});
        execute(batch, table, parentIds);
    }

    private static void deleteRow(Uri table, long localId, String parentId) {
        BatchOperation batch = new BatchOperation();
        batch.addDelete(SyncStateOperations.withSyncAdapterFlag(table, true),
                "_id=?", new String[]{String.valueOf(localId)});
        execute(batch, table, parentId);
    }

    /**
     * Example: parentIds (A, A) gives {A}, (A, null) gives {A}, and no ids gives an empty set, so
     * only the table is reported.
     */
    private static void execute(BatchOperation batch, Uri table, String... parentIds) {
        // Capacity 2 fits the old and new parent that the settle methods pass.
        HashSet<String> parents = new HashSet<>(2);
        for (String parentId : parentIds) {
            if (parentId != null) {
                parents.add(parentId);
            }
        }
        // The callback adds this table to the URI set it receives and hands that set, with the
        // parent ids, to notifySyncFolders.
        batch.execute(uris -> {
            uris.add(table);
            CloudSyncAdapter.notifySyncFolders(parents, uris);
        });
    }

    /**
     * A new ContentValues on each call, since callers add their own columns to it.
     */
    private static ContentValues idle() {
        ContentValues values = new ContentValues();
        values.put("state", CloudContract.StateValues.STATE_IDLE.getValue());
        values.putNull("state_extra");
        return values;
    }
}
