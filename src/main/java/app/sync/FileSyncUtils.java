/*
 * Static helpers that keep the local store of folders, files and trash in step with the server
 * API. The listing methods either read local provider rows or page through the server 100 items at
 * a time. They read local rows when the caller passes forceRefresh and the stored item is not
 * stale. On the server path each page is written locally, and then what has moved or vanished is
 * reconciled. syncTrash mirrors the remote trash into local tables, while processPendingStates
 * sends queued restore and delete states to the server. Writes are collected in BatchOperation
 * objects and executed with callbacks that add the affected content URIs to a set.
 */
package app.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudHistory;
import com.lanvilor.client.CloudItem;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.MultiCallback;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.HistoryOperations;
import com.lanvilor.platform.SyncStateRootStorage;
import com.lanvilor.platform.SyncStateStorage;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.exceptions.ForbiddenException;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FolderContents;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.utils.TrashUtils;

import app.sync2.ContractUriTask;
import app.sync2.FileDatabase;
import app.sync2.FileOperations;
import app.sync2.FileUriCollector;
import app.sync2.FolderOperations;
import app.sync2.FolderUriCollector;
import app.sync2.IdCount;
import app.sync2.ShareUriCollector;
import app.sync2.SyncStateOperations;

import events.BusProvider;
import sync.TrashSyncStatusEvent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileSyncUtils {

  /**
   * Collects the names of a folder's files that match the pattern "bare name (*)extension", such
   * as earlier numbered copies of a name. For bare name report and extension pdf the query is
   * "report (*).pdf". With no extension it is "report (*)". Names keep the server's order, and an
   * empty first page gives an empty list.
   */
  public static List<String> listMatchingNames(String parentSourceId, String baseName)
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException {
    List<String> foundNames = new ArrayList<>(64);

    String extension = LocalFileUtils.getExtension(baseName);
    // The dot is added only when an extension exists, so a name without one gets no trailing dot
    // in the query.
    if (!TextUtils.isEmpty(extension)) {
      extension = StringUtils.concatStrings(".", extension);
    }
    String query = LocalFileUtils.getNameWithoutExtension(baseName) + " (*)" + extension;

    int limit = 100;
    int offset = 0;
    int totalFetched = 0;

    while (true) {
      FileInfo[] pageItems =
          Api.getInstance()
              .getFoldersBuilder()
              .getFolderFiles(parentSourceId, offset, limit, query);
      if (ArrayUtils.isArrayEmpty(pageItems)) {
        break;
      }

      totalFetched += pageItems.length;

      for (FileInfo file : pageItems) {
        foundNames.add(file.getName());
      }

      // Paging stops on an empty page or a short page. For example, pages of 100, 100 and 37 use
      // offsets 0, 100 and 200 and return 237 names. A full last page costs one more request,
      // which comes back empty.
      if (pageItems.length < limit) {
        break;
      }
      offset = totalFetched;
    }

    return foundNames;
  }

  public static FileInfo[] fetchFiles(String folderSourceId, boolean forceRefresh)
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException {
    CloudItem folderItem = CloudItemRepository.getItemBySourceId(folderSourceId, false);
    // The folder is not known locally, so its stored files are cleared and no request is made.
    if (folderItem == null) {
      FileProcessor.removeFiles(null, folderSourceId, false);
      return new FileInfo[0];
    }

    List<FileInfo> combinedResults = new ArrayList<>(folderItem.getNumFiles());
    List<CloudFile> cloudFiles = new ArrayList<>(folderItem.getNumFiles());

    // When forceRefresh is set and the folder's file list is not stale, the result comes only from
    // local rows whose source_id is not 32 characters long. No server request is made and nothing
    // is written in this case.
    if (forceRefresh && !CloudItemRepository.isSubfilesStale(folderItem)) {
      // Serve the folder's files from the local database
      Cursor cursor =
          PackageUtils.getContentResolver()
              .query(
                  CloudContract.Files2.getSearchOrAllUri(false),
                  null,
                  "parent_id=? AND LENGTH(source_id) <> 32",
                  new String[] {folderSourceId},
                  null);
      FileInfo[] cursorResults;
      if (cursor != null) {
        try {
          List<FileInfo> list = new ArrayList<>(cursor.getCount());
          if (cursor.moveToFirst()) {
            do {
              list.add(FileProcessor.readFile(cursor).toSdkModel());
            } while (cursor.moveToNext());
          }
          cursorResults = list.toArray(new FileInfo[list.size()]);
        } finally {
          cursor.close();
        }
      } else {
        cursorResults = new FileInfo[0];
      }

      Collections.addAll(combinedResults, cursorResults);
      if (combinedResults.size() > 0) {
        FileInfo[] combinedArray = ArrayUtils.toTypedArray(combinedResults, FileInfo.class);
        CloudFile[] convertedFiles = CloudFile.fromSdkModels(combinedArray);
        Collections.addAll(cloudFiles, convertedFiles);
      }

      FileInfo[] finalResults =
          ArrayUtils.toTypedArray(combinedResults, FileInfo.class);
      return finalResults;
    }

    // The snapshot is taken before any page is synced, so it still holds the files stored before
    // this fetch. That lets it be compared with the remote list later.
    CloudFile[] localFiles = FileProcessor.findChildren(folderSourceId);
    BatchOperation batchOperation = new BatchOperation();

    int offset = 0;
    // Paging stops when the count reaches the folder's stored numFiles, or on an empty page. With
    // numFiles 250 the offsets are 0, 100 and 200. If the stored count is 0, no request is made
    // and the remote list stays empty.
    for (int totalItems = 0; totalItems < folderItem.getNumFiles(); offset = totalItems) {
      FileInfo[] pageItems =
          Api.getInstance()
              .getFoldersBuilder()
              .getFolderFiles(folderSourceId, offset, 100, null);
      if (ArrayUtils.isArrayEmpty(pageItems)) {
        break;
      }

      CloudFile[] pageFiles = CloudFile.fromSdkModels(pageItems);

      // Each page is written to the local store as soon as it arrives, before the next request.
      FileProcessor.syncFiles(pageFiles, false, true, false, true);

      totalItems += pageItems.length;
      Collections.addAll(cloudFiles, pageFiles);
      Collections.addAll(combinedResults, pageItems);
    }

    if (forceRefresh) {
      Long timestamp = System.currentTimeMillis();
      FileDatabase.updateSyncTimestamps(
          folderItem.getSourceId(), null, null, timestamp, true, batchOperation);
    }
    // The batch runs even when forceRefresh added nothing to it. The callback gets the folder id
    // and the value 2.
    batchOperation.execute(new MultiCallback(folderSourceId, 2));

    CloudFile[] remoteFiles = ArrayUtils.toTypedArray(cloudFiles, CloudFile.class);

    // Local files missing from the remote list are treated as candidates that may have moved to
    // another folder.
    List<CloudFile> movedFiles = new ArrayList<>(localFiles.length);
    for (CloudFile localFile : localFiles) {
      if (!ArrayUtils.arrayContains(remoteFiles, localFile)) {
        movedFiles.add(localFile);
      }
    }

    for (CloudFile originalFile : movedFiles) {
      CloudFile movedFile =
          FileProcessor.findBySourceId(originalFile.getSourceId());

      // The server is asked only when the local row is gone or still points at this folder, and
      // the id is not a cache key. An SDK error keeps movedFile as the local lookup left it, which
      // may be null.
      if ((movedFile == null || TextUtils.equals(movedFile.getParentId(), folderSourceId))
          && !SandboxUtils.isCacheKey(originalFile.getSourceId())) {
        try {
          FileInfo sdkFile =
              Api.getInstance()
                  .getFilesBuilder()
                  .getFile(originalFile.getSourceId());
          movedFile = CloudFile.fromSdkModel(sdkFile);
        } catch (ForsharedSdkException ignored) {
          // Cannot find moved file.
        }
      }

      // The on-disk copy is moved only for a file that now sits in another folder. Both local
      // paths must be non-null and different.
      if (movedFile != null && !TextUtils.equals(movedFile.getParentId(), folderSourceId)) {
        String oldPath = originalFile.getLocalPath();
        String newPath = movedFile.getLocalPath();
        if (oldPath != null && newPath != null && !TextUtils.equals(oldPath, newPath)) {
          LocalFileUtils.moveFile(oldPath, newPath, true);
        }
      }
    }

    // This runs after the moves, and it gets the full remote list for this folder.
    FileProcessor.removeFiles(remoteFiles, folderSourceId, false);

    FileInfo[] finalResults = ArrayUtils.toTypedArray(combinedResults, FileInfo.class);
    return finalResults;
  }

  /**
   * Finds one subfolder of the parent by name. With forceRefresh and a parent that is not
   * sync-stale, a local child of that name is returned without any request. Otherwise the server
   * is asked for at most one matching subfolder.
   */
  public static FolderInfo findFile(
      String parentSourceId, String searchName, boolean forceRefresh)
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException {

    CloudItem parentItem = CloudItemRepository.getItemBySourceId(parentSourceId, false);

    if (forceRefresh && parentItem != null && !CloudItemRepository.isSyncStale(parentItem)) {
      CloudItem childItem = CloudItemRepository.findChildByName(parentSourceId, searchName);
      if (childItem != null) {
        FolderInfo sdkFolder = childItem.toSdkEntry();
        return sdkFolder;
      }
    }

    FolderInfo[] searchResults =
        Api.getInstance()
            .getFoldersBuilder()
            .getSubfolders(parentSourceId, 0, 1, searchName);

    // Only a single hit is refreshed into the repository and returned. No hit gives null.
    if (searchResults.length == 1) {
      CloudItemRepository.refreshItems(searchResults, forceRefresh, false, true);
      return searchResults[0];
    }

    return null;
  }

  /**
   * Returns the parent's subfolders. An unknown parent makes syncItems run with null for that id
   * and returns an empty array. With forceRefresh false the server is always queried. With
   * forceRefresh true, local rows are read unless the parent is sync-stale.
   */
  public static FolderInfo[] fetchFolders(String parentSourceId, boolean forceRefresh)
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException {
    FolderInfo[] resultArray;

    CloudItem parentItem = CloudItemRepository.getItemBySourceId(parentSourceId, false);
    if (parentItem != null) {
      int expectedTotal = parentItem.getNumChildren();
      FolderInfo[] cloudResults = null;
      List<FolderInfo> combinedResults = new ArrayList<>(expectedTotal);

      if (!forceRefresh || CloudItemRepository.isSyncStale(parentItem)) {
        int offset = 0;
        int totalItems = 0;
        // This uses the same bounded paging as fetchFiles, capped by the parent's stored
        // numChildren.
        for (; totalItems < parentItem.getNumChildren(); offset = totalItems) {
          FolderInfo[] pageItems =
              Api.getInstance()
                  .getFoldersBuilder()
                  .getSubfolders(parentSourceId, offset, 100, null);
          if (ArrayUtils.isArrayEmpty(pageItems)) {
            break;
          }

          CloudItemRepository.refreshItems(pageItems, forceRefresh, false, true);
          totalItems += pageItems.length;

          Collections.addAll(combinedResults, pageItems);
        }

        if (forceRefresh) {
          Long timestamp = System.currentTimeMillis();
          BatchOperation batchOperation = new BatchOperation();
          // Here the timestamp goes in the third argument, while fetchFiles passes it in the
          // fourth. This batch runs without a callback.
          FileDatabase.updateSyncTimestamps(
              parentItem.getSourceId(), null, timestamp, null, true, batchOperation);
          batchOperation.execute(null);
        }

        // syncItems gets the whole list only after all pages are fetched, together with the parent
        // id.
        CloudItemRepository.syncItems(
            combinedResults.toArray(new FolderInfo[combinedResults.size()]),
            parentSourceId,
            false);

      } else {
        if (!TextUtils.isEmpty(parentSourceId)) {
          // The rows are matched on the id from resolveRootId rather than the raw parent id. An
          // empty parent id skips the query. An empty cursor leaves cloudResults null, so an empty
          // array is returned.
          String localRootId =
              CloudItemRepository.resolveRootId(parentSourceId);
          Cursor cursor =
              PackageUtils.getContentResolver()
                  .query(
                      CloudContract.Folders.getFoldersUri(),
                      null,
                      "parent_id=? AND LENGTH(source_id) <> 32",
                      new String[] {localRootId},
                      null);
          if (cursor != null) {
            try {
              CursorWrapperEx cursorWrapperEx = new CursorWrapperEx(cursor);
              if (cursor.moveToFirst()) {
                List<FolderInfo> list = new ArrayList<>(cursor.getCount());
                do {
                  list.add(CloudItemRepository.toItem(cursorWrapperEx).toSdkEntry());
                } while (cursor.moveToNext());
                cloudResults = list.toArray(new FolderInfo[list.size()]);
              }
            } finally {
              cursor.close();
            }
          }
        }

        if (cloudResults != null) {
          Collections.addAll(combinedResults, cloudResults);
        }
      }
      resultArray = combinedResults.toArray(new FolderInfo[combinedResults.size()]);
    } else {
      CloudItemRepository.syncItems(null, parentSourceId, false);
      resultArray = new FolderInfo[0];
    }
    return resultArray;
  }

  public static void syncTrash()
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException {
    // The true and false events bracket the work. The false event is posted in finally, so
    // listeners see the end even when a request throws.
    BusProvider.get().post(new TrashSyncStatusEvent(true));
    try {
      syncRemovedItems();
    } finally {
      BusProvider.get().post(new TrashSyncStatusEvent(false));
    }
  }

  /**
   * Mirrors the remote trash locally. Each page holds up to 100 folders and files combined. Every
   * page's folders and files are saved at once in two separate batches. Afterwards, local trash
   * rows whose ids were not returned are deleted, first for files and then for folders.
   */
  private static void syncRemovedItems()
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException {
    List<CloudFile> remoteFiles = new ArrayList<>(64);
    List<FolderInfo> remoteFolders = new ArrayList<>(64);

    int limit = 100;
    int offset = 0;
    while (true) {
      FolderContents contents =
          Api.getInstance().getShareBuilder().getSubscriptionApi().getTrash(100, offset);
      if (contents.getFolders().length == 0 && contents.getFiles().length == 0) {
        break;
      }
      if (contents.getFolders().length != 0) {
        FolderInfo[] folderArray = contents.getFolders();
        if (!ArrayUtils.isArrayEmpty(folderArray)) {
          BatchOperation batchOperation = new BatchOperation();
          for (FolderInfo directory : folderArray) {
            FolderOperations.saveFolder(directory, true, batchOperation);
          }
          batchOperation.execute(FolderUriCollector.MODE_ONE);
        }
      }
      CloudFile[] batchFiles = CloudFile.fromSdkModels(contents.getFiles());
      if (contents.getFiles().length != 0 && !ArrayUtils.isArrayEmpty(batchFiles)) {
        BatchOperation batchOperation = new BatchOperation();
        for (CloudFile file : batchFiles) {
          FileOperations.saveFile(file, true, batchOperation);
        }
        batchOperation.execute(FileUriCollector.MODE_ONE);
      }
      int totalFetched = contents.getFolders().length + contents.getFiles().length;
      Collections.addAll(remoteFiles, batchFiles);
      Collections.addAll(remoteFolders, contents.getFolders());
      offset += totalFetched;
      // The stop test counts folders and files together. 60 folders plus 40 files makes 100, so
      // paging goes on at offset 100. A page of 30 items ends the loop.
      if (totalFetched != limit) {
        break;
      }
    }
    CloudFile[] remoteFileArray = ArrayUtils.toTypedArray(remoteFiles, CloudFile.class);

    BatchOperation batchOperation = new BatchOperation();

    String[] sourceIds = new String[remoteFileArray.length];
    int index = 0;
    for (CloudFile cloudFile : remoteFileArray) {
      sourceIds[index++] = cloudFile.getSourceId();
    }

    // Drop local trash entries that are no longer in the remote trash
    String selection =
        ArrayUtils.isArrayEmpty(sourceIds)
            ? null
            : StringUtils.concatStrings(
                "source_id NOT IN (",
                CloudProvider.joinQuoted(sourceIds),
                ")");

    batchOperation.addOperation(
        ContentProviderOperation.newDelete(
                SyncStateOperations.withSyncAdapterFlag(
                    CloudContract.TrashUris.getTrashFilesUri(), true))
            .withSelection(selection, null)
            .build());

    batchOperation.execute(ShareUriCollector.MODE_ONE);

    FolderInfo[] remoteFolderArray = ArrayUtils.toTypedArray(remoteFolders, FolderInfo.class);

    batchOperation = new BatchOperation();

    sourceIds = new String[remoteFolderArray.length];
    index = 0;
    for (FolderInfo folder : remoteFolderArray) {
      sourceIds[index++] = folder.getId();
    }

    selection =
        ArrayUtils.isArrayEmpty(sourceIds)
            ? null
            : StringUtils.concatStrings(
                "source_id NOT IN (",
                CloudProvider.joinQuoted(sourceIds),
                ")");

    batchOperation.addOperation(
        ContentProviderOperation.newDelete(
                SyncStateOperations.withSyncAdapterFlag(
                    CloudContract.TrashUris.getTrashFoldersUri(), true))
            .withSelection(selection, null)
            .build());

    // Folders are pruned the same way. An empty remote folder list also gives a null selection.
    batchOperation.execute(ContractUriTask.OTHER);

    int flag = TrashUtils.DEFAULT_FLAG;

    // The timestamp is stored only after both deletions have run. An exception earlier leaves the
    // previous value in place.
    PackageUtils.getAppContext().getSharedPreferences("trash", Context.MODE_PRIVATE).edit()
        .putLong("last_update_timestamp", System.currentTimeMillis()).apply();
  }

  /**
   * Sends locally queued trash actions to the server. Each IdCount carries the cloud id in label
   * and a state value in count. Files are handled first, then root folders. Only the restore and
   * delete states cause work; other states are skipped.
   */
  public static void processPendingStates()
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
          RestJsonSyntaxException, RestStatusCodeException {

    List<IdCount> pendingStates = SyncStateStorage.getPendingStates();
    if (!pendingStates.isEmpty()) {
      BatchOperation batchOperation = new BatchOperation();
      try {
        for (IdCount pendingState : pendingStates) {
          String cloudId = pendingState.label;

          int stateValue = pendingState.count;
          CloudContract.StateValues state = CloudContract.StateValues.valueOf(stateValue);

          switch (state) {
            case STATE_RESTORING_FROM_TRASH:
              try {
                Api.getInstance().getFilesBuilder().untrashFile(cloudId, null);

                CloudHistory historyItem =
                    new CloudHistory(
                        0L,
                        CloudContract.OperationTypeValues.TYPE_RESTORE_FILE,
                        pendingState.label,
                        System.currentTimeMillis());
                HistoryOperations.insertHistory(historyItem, true, batchOperation);
              } catch (ForbiddenException exception) {
                // For files, only a 403 with additional code 224 is swallowed; any other
                // Forbidden error is rethrown.
                if (exception.getSdk4Error().getStatusCode() != HttpURLConnection.HTTP_FORBIDDEN
                    || exception.getSdk4Error().getAdditionalCode() != 224) {
                  throw exception;
                }
              }

              // This also runs when the 403 with code 224 was swallowed. The local row is removed,
              // and SyncService.getFile then loads the item again.
              FileOperations.deleteFileBySource(pendingState.label, true, batchOperation);

              SyncService.getFile(pendingState.label);
              break;
            case STATE_DELETING:
              try {
                Api.getInstance().getFilesBuilder().deleteFile(cloudId);
              } catch (ResourceNotFoundException ignored) {
              }

              FileOperations.deleteFileBySource(pendingState.label, true, batchOperation);
              break;
          }
        }
      } catch (Throwable th) {
        // On any failure, the local changes gathered so far are still applied before the exception
        // is rethrown. In that case folder states are not processed. Both this callback and
        // TrashKeyCollector add the trash files URI.
        batchOperation.execute(DeleteTargetCollector.TRASH);
        throw th;
      }
      batchOperation.execute(TrashKeyCollector.INSTANCE);
    }

    // Folders follow the file logic but add no history row. The batch is executed in finally with
    // CacheSetCollector.SHARE, so it runs on success and on failure alike.
    List<IdCount> pendingRootStates = SyncStateRootStorage.getPendingRootStates();
    if (!ArrayUtils.isCollectionEmpty(pendingRootStates)) {
      BatchOperation batchOperation = new BatchOperation();
      try {
        for (IdCount pendingState : pendingRootStates) {
          String cloudId = pendingState.label;

          int stateValue = pendingState.count;
          CloudContract.StateValues state = CloudContract.StateValues.valueOf(stateValue);

          switch (state) {
            case STATE_RESTORING_FROM_TRASH:
              try {
                Api.getInstance().getFoldersBuilder().untrashFolder(cloudId, null);
              } catch (ForbiddenException exception) {
                if (exception.getSdk4Error().getStatusCode() != HttpURLConnection.HTTP_FORBIDDEN
                    || exception.getSdk4Error().getAdditionalCode() != 224) {
                  throw exception;
                }
              }

              FolderOperations.deleteFolder(pendingState.label, true, batchOperation);

              SyncService.getFolder(pendingState.label);
              break;
            case STATE_DELETING:
              try {
                Api.getInstance().getFoldersBuilder().deleteFolder(cloudId);
              } catch (ResourceNotFoundException ignored) {
              }

              FolderOperations.deleteFolder(pendingState.label, true, batchOperation);
              break;
          }
        }
      } finally {
        batchOperation.execute(CacheSetCollector.SHARE);
      }
    }
  }
}
