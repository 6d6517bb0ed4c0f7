/*
 * Reacts to upload callbacks from the upload SDK and keeps local records, progress views and
 * content observers in step. onStatusChanged passes the UploadInfo to a background
 * DispatchRunnable, and handleStatus broadcasts the mapped progress state, then switches on the
 * status. ERROR sorts the error by class name into removal, rename and requeue, requeue with a
 * cleared checksum, toast or resume. IN_QUEUE imports a local placeholder record, IN_WORK posts a
 * share link once per upload id, and COMPLETED logs history, re-keys the local record to the
 * server id and requests syncs. A cancelled flag decides whether the placeholder is dropped
 * afterwards, and the static inWorkIds table ties IN_WORK calls to the COMPLETED call that clears
 * the id.
 */
package com.lanvilor.upload;

import tracking.UploadTracker;

import app.dispatch.ActionDispatchTask;
import app.sync2.ContractUriTask;
import app.sync2.DeferredTask;
import app.sync2.FileDatabase;
import app.sync2.NotifyChangeController;
import app.tasks.DispatchRunnable;
import app.actions.PostShareLinkRunnable;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.widget.LambdaGroup;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.platform.HistoryOperations;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.exceptions.BadRequestException;
import com.lanvilor.sdk.exceptions.FolderNotFoundOrNoIdException;
import com.lanvilor.sdk.exceptions.ForbiddenException;
import com.lanvilor.sdk.exceptions.ItemExistsException;
import com.lanvilor.sdk.exceptions.ResourceInTrashException;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadManager;
import com.lanvilor.sdk.upload.UploadStatusReceiver;
import com.lanvilor.sdk.upload.exceptions.UploadCheckMD5Exception;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.ProgressStates;
import com.lanvilor.views.items.UpdateProgressReceiver;

import text.TextFormatter;

import text.MessageBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Receives information about the status of uploads.
 */
public class GlobalUploadStatusUpdateReceiver extends UploadStatusReceiver {

    public static final int NO_RESULT;

    static {
        NO_RESULT = 0;
    }

    /**
     * Upload ids already seen in IN_WORK, so the share-link step runs once per id until COMPLETED
     * removes it. Hashtable is synchronized and throws on a null key, so IN_WORK and COMPLETED
     * need a non-null upload id.
     */
    private static Hashtable<String, Boolean> inWorkIds = new Hashtable<>(64);

    @Override
    protected void onStatusChanged(UploadInfo uploadInfo) {
        // The status work is handed to PackageUtils.runInBackground rather than done inside this
        // callback.
        PackageUtils.runInBackground(new DispatchRunnable(this, uploadInfo, 5));
    }

    /**
     * Drops the local placeholder record that IN_QUEUE imported for this upload (keyed by the
     * registered local path), so a cancelled or removed upload leaves no entry in its folder.
     */
    static void removeCancelledRecord(UploadInfo uploadInfo) {
        // Without a local path there is no placeholder to look up.
        if (TextUtils.isEmpty(uploadInfo.getLocalFileName())) {
            return;
        }
        final String folderId = uploadInfo.getFolderId();
        CloudFile file = FileProcessor.findLocalCopy(uploadInfo.getLocalFileName(), folderId);
        if (file == null) {
            return;
        }
        // The file removal and the folder count update share one batch, which is executed with a
        // DeferredTask for the folder.
        final BatchOperation b = new BatchOperation();
        FileRecordOperations.removeFile(file, true, b);
        FileDatabase.updateFolderCounts(folderId, b);
        b.execute(new DeferredTask(folderId, null));
    }

    public static void handleStatus(GlobalUploadStatusUpdateReceiver receiver, UploadInfo uploadInfo) {
        //update ProgressItemData
        final IProgressItem.ProgressState progressState = ProgressStates.fromUploadStatus(uploadInfo.getStatus());

        // The same state goes out under up to three keys: the local id, the server upload id when
        // present, and the registered local path.
        final String uploadId = String.valueOf(uploadInfo.getLocalId());
        UpdateProgressReceiver.sendStateBroadcast(uploadId, IProgressItem.ProgressType.UPLOADING, progressState);
        
        if (!TextUtils.isEmpty(uploadInfo.getUploadId())) {
            UpdateProgressReceiver.sendStateBroadcast(uploadInfo.getUploadId(), IProgressItem.ProgressType.UPLOADING, progressState);
        }
        UpdateProgressReceiver.sendStateBroadcast(SandboxUtils.registerPath(uploadInfo.getLocalFileName()), IProgressItem.ProgressType.UPLOADING, progressState);

        // Starts true and is cleared by every case except CANCEL; ERROR ends by setting it to
        // removed. After the switch, a true value drops the local placeholder record.
        boolean cancelled = true;
        final boolean isUploadCamera = TextUtils.equals(Api.UploadType.CAMERA_UPLOAD.name(), 
            uploadInfo.getUploadType());
        final UploadInfo.UploadStatus status = uploadInfo.getStatus();
        final Api.UploadType uploadType = Api.UploadType.fromString(uploadInfo.getUploadType());
        switch (status) {
            case ERROR: {
                // The error code is a class name. Class.forName resolves it so the checks below
                // can match subclasses too. If it does not resolve, _error stays null and nothing
                // is done to the upload apart from the broadcast.
                final String errorType = uploadInfo.getErrorInfo().getCode();
                Log.error("GlobalUplStatusReceiver", TextFormatter.concat("errorType=", errorType));
                
                Class _error = null;
                try {
                    _error = Class.forName(errorType);
                } catch (ClassNotFoundException e) {
                    Log.error("GlobalUplStatusReceiver", e.getMessage(), e);
                }

                // set when the upload was removed from the queue
                boolean removed = false;
                if (_error != null) {
                    Api api = Api.getInstance();
                    
                    // The first branch whose class is a supertype of the error class wins, so the
                    // order of these checks decides the outcome.
                    if (FileNotFoundException.class.isAssignableFrom(_error)
                            || ResourceNotFoundException.class.isAssignableFrom(_error)
                            || ResourceInTrashException.class.isAssignableFrom(_error)
                            || FolderNotFoundOrNoIdException.class.isAssignableFrom(_error)) {
                        // For these four error classes the upload is removed from the queue, and
                        // removed makes its local placeholder go too.
                        api.removeUpload(uploadInfo.getLocalId());
                        removed = true;
                    } else if (ItemExistsException.class.isAssignableFrom(_error)) {
                        // ItemExistsException renames the upload to the next duplicate name, sets
                        // it back to IN_QUEUE and hands it to the Api in the background. cancelled
                        // is cleared, so nothing local is removed.
                        uploadInfo.setName(FileUtils.getNextDuplicateName(uploadInfo.getName()));
                        uploadInfo.setStatus(UploadInfo.UploadStatus.IN_QUEUE);
                        PackageUtils.runInBackground(new DispatchRunnable(api, uploadInfo, 4));
                        cancelled = false;
                    } else if (UploadCheckMD5Exception.class.isAssignableFrom(_error)) {
                        // The local checksum is cleared before requeueing, so the old value is
                        // not carried into the retry.
                        uploadInfo.setLocalMD5(null);
                        uploadInfo.setStatus(UploadInfo.UploadStatus.IN_QUEUE);
                        PackageUtils.runInBackground(new DispatchRunnable(api, uploadInfo, 4));
                        cancelled = false;
                    } else if (BadRequestException.class.isAssignableFrom(_error)) {
                        Log.error("GlobalUplStatusReceiver", MessageBuilder.create("Bad request: ").append(uploadInfo.getErrorInfo().getMessage()).toString());
                        // A folder sync is requested before the upload is removed.
                        SyncService.getFolder(uploadInfo.getFolderId());
                        //remove from uploads
                        api.removeUpload(uploadInfo.getLocalId());
                        removed = true;
                    } else if (ForbiddenException.class.isAssignableFrom(_error)) {
                        // ForbiddenException only shows the server message. cancelled stays true,
                        // so the broadcast reports the upload as cancelled, but removed is false
                        // and the placeholder is kept.
                        ViewUtils.showToast(uploadInfo.getErrorInfo().getMessage(), Toast.LENGTH_LONG);
                    } else {
                        Log.error("GlobalUplStatusReceiver", MessageBuilder.create("Unexpected error: ").append(uploadInfo.getErrorInfo().getMessage()).toString());
                        // Any other resolved error class is logged and the upload is resumed.
                        api.resumeUpload(uploadInfo.getLocalId());
                        cancelled = false;
                    }
                } else {
                    cancelled = false;
                }
                // extra_error_cancelled carries cancelled as it stands here, before it is replaced
                // by removed.
                PackageUtils.sendLocalBroadcast(new Intent("upload_status_proceed").putExtra("extra_error_cancelled", cancelled)
                        .putExtra("upload.info", uploadInfo));
                // From here on, only removal from the queue decides whether the local record is
                // dropped.
                cancelled = removed;
                break;
            }

            case IN_QUEUE:
                UploadTracker.onQueued(uploadInfo);
                // The placeholder import is skipped in the reader variant and when no local path
                // is set. The record it creates is what removeCancelledRecord and the COMPLETED
                // case later find by local path and folder.
                if (!PackageUtils.is4sharedReader() && !TextUtils.isEmpty(uploadInfo.getLocalFileName())) {
                    final File file = new File(uploadInfo.getLocalFileName());
                    final String folderId = uploadInfo.getFolderId();

                    final BatchOperation b = new BatchOperation();
                    FileRecordOperations.importFile(file, folderId, b);
                    b.execute(new DeferredTask(folderId, null));
                }
                cancelled = false;
                break;

            case IN_WORK:
                // Only the first IN_WORK for an upload id gets past this check.
                if (!inWorkIds.containsKey(uploadInfo.getUploadId())) {
                    inWorkIds.put(uploadInfo.getUploadId(), Boolean.TRUE);
                    // The share link is posted only for SHARE_UPLOAD, and only when that type also
                    // reports isShareUpload.
                    if (uploadType == Api.UploadType.SHARE_UPLOAD) {
                        final ContentsLogic contentsLogic = ContentsLogic.getInstance();
                        final String sourceId = uploadInfo.getUploadId();
                        if (uploadType.isShareUpload()) {
                            PackageUtils.runInBackground(new PostShareLinkRunnable(contentsLogic, uploadInfo, sourceId));
                        }
                    }
                }
                cancelled = false;
                break;

            case COMPLETED: {
                // The local file's parent directory is compared, ignoring case, with the local
                // path of the target folder. If the folder or its path cannot be found, parentPath
                // stays empty. Example: /s/Docs/a.txt uploaded into a folder that maps to /s/docs
                // gives equal strings, so isAcceptedFile is not called.
                final String fileName = LocalFileUtils.getParentPath(uploadInfo.getLocalFileName()).toLowerCase();

                final String folderId = uploadInfo.getFolderId();
                final CloudItem folder = CloudItemRepository.getItemBySourceId(folderId, false);
                String parentPath = "";
                if (folder != null) {
                    final String folderPath = folder.getPath();
                    if (folderPath != null) {
                        parentPath = SandboxUtils.toLocalPath(folderPath);
                    } else {
                        Log.error("getParentPathBySourceId", TextFormatter.concat("path is null for folder ", folderId));
                    }
                }
                if (!TextUtils.equals(fileName, parentPath.toLowerCase())) {
                    SandboxUtils.isAcceptedFile(uploadInfo.getLocalFileName(), LocalFileUtils.combinePath(parentPath, uploadInfo.getName()));
                }

                // A history row records the upload with the server id and the finish time, and is
                // inserted or updated at the history URI for id 0.
                final ContentValues values = new ContentValues();
                values.put("operation_type", Integer.valueOf(CloudContract.OperationTypeValues.TYPE_UPLOAD.getValue()));
                values.put("source_id", uploadInfo.getUploadId());
                values.put("operation_finish_time", Long.valueOf(System.currentTimeMillis()));
                final BatchOperation historyBatch = new BatchOperation();
                historyBatch.insertOrUpdate(HistoryOperations.getContentUri(0L), values, null, null);
                historyBatch.execute(ContractUriTask.ROOT);
                
                UploadManager uploadManager = Api.getInstance().getUploadManager();

                final String sourceId = uploadInfo.getUploadId();
                // fileInfo from the upload service later decides whether the entry is removed from
                // that service or whether folder and file syncs are requested.
                FileInfo fileInfo = uploadManager.getService().getFile(sourceId);
                // The local record is looked up in the target folder first. In the reader variant
                // a book of "my_account" keeps its record, which links to the uploaded file: a
                // later share of the book hands out that file's link.
                CloudFile file = FileProcessor.findLocalCopy(uploadInfo.getLocalFileName(), uploadInfo.getFolderId());
                CloudFile book = file == null && PackageUtils.is4sharedReader()
                        ? FileProcessor.findLocalCopy(uploadInfo.getLocalFileName(), "my_account") : null;
                if (book != null) {
                    final BatchOperation linkBatch = new BatchOperation();
                    FileRecordOperations.updateFileLink(book, sourceId, true, linkBatch);
                    linkBatch.execute(null);
                }

                // The local record is re-keyed from its old source id to the server id.
                if (file != null) {
                    final BatchOperation b = new BatchOperation();
                    
                    // Cache entries are copied from the old to the new source id before the record
                    // is re-keyed.
                    FileCache.getInstance().copyFiles(file.getSourceId(),
                            uploadInfo.getUploadId(), FileCache.CacheType.USER);
                    final String newSourceId = uploadInfo.getUploadId();
                    final String newPath = LocalFileUtils.combinePath(SandboxUtils.toCloudPath(parentPath), uploadInfo.getName());
                    // removeFile is called while the object still holds its old source id and
                    // path. Only then are the new values set and addFile queued, all in the same
                    // batch.
                    FileRecordOperations.removeFile(file, true, b);
                    file.setSourceId(newSourceId);
                    if (!TextUtils.isEmpty(newPath)) {
                        file.setPath(newPath);
                    }
                    FileRecordOperations.addFile(file, true, b);

                    // Folder counts are refreshed in the same batch, which runs with an
                    // ActionDispatchTask for this upload.
                    FileDatabase.updateFolderCounts(uploadInfo.getFolderId(), b);

                    b.execute(new ActionDispatchTask(uploadInfo, 8));

                } else if (fileInfo != null) {
                    SyncService.getFolder(uploadInfo.getFolderId());
                    SyncService.getFile(uploadInfo.getUploadId());
                }

                // Camera uploads get their own event label, and both events carry the file's
                // upper-case extension.
                if (isUploadCamera) {
                    GoogleAnalyticsUtils.getInstance().sendEvent(
                            GoogleAnalyticsUtils.TrackerName.FILE_OPERATION_TRACKER,
                            "File operation", "Upload - Camera", 
                            FileUtils.getUpperExtension(uploadInfo.getLocalFileName()));
                } else {
                    GoogleAnalyticsUtils.getInstance().sendEvent(
                            GoogleAnalyticsUtils.TrackerName.FILE_OPERATION_TRACKER,
                            "File operation", "Upload", 
                            FileUtils.getUpperExtension(uploadInfo.getLocalFileName()));
                }

                // When fileInfo is present, the folder's download status is synced and the entry
                // is removed from the upload service; otherwise the folder and the file are
                // requested from SyncService.
                if (fileInfo != null) {
                    SyncService.syncFolderDownloadStatus(uploadInfo.getFolderId(), false);
                    UploadManager uploadManager2 = Api.getInstance().getUploadManager();
                    final String sourceId2 = uploadInfo.getUploadId();
                    uploadManager2.getService().removeFile(sourceId2);
                } else {
                    SyncService.getFolder(uploadInfo.getFolderId());
                    SyncService.getFile(uploadInfo.getUploadId());
                }

                // Clearing the id lets a later IN_WORK for the same id post a share link again.
                inWorkIds.remove(uploadInfo.getUploadId());
                
                // INVITE_UPLOAD posts a share link only on completion, and only if the type
                // reports isShareUpload.
                if (uploadType == Api.UploadType.INVITE_UPLOAD) {
                    final ContentsLogic contentsLogic = ContentsLogic.getInstance();
                    final String uploadedId = uploadInfo.getUploadId();
                    if (uploadType.isShareUpload()) {
                        PackageUtils.runInBackground(new PostShareLinkRunnable(contentsLogic, uploadInfo, uploadedId));
                    }
                }

                // Unlike the ERROR broadcast, this one carries no extra_error_cancelled extra.
                PackageUtils.sendLocalBroadcast(new Intent("upload_status_proceed").putExtra("upload.info", uploadInfo));
                cancelled = false;
                break;
            }

            case CANCEL:
                // cancelled stays true, so the placeholder imported at IN_QUEUE is dropped.
                break;

            default:
                // Other statuses only broadcast progress, notify observers and update the tracker.
                cancelled = false;
                break;
        }
        
        if (cancelled) {
            // The removal runs in the background and captures uploadInfo.
            PackageUtils.runInBackground(() -> removeCancelledRecord(uploadInfo));
        }

        // Every status except IN_WORK notifies the uploads list, the feed view and the target
        // folder's contents. The HashSet keeps each URI only once.
        if (status != UploadInfo.UploadStatus.IN_WORK) {
            final HashSet<Uri> _mUris = new HashSet<>();
            
            _mUris.add(CloudContract.Uploads.getUploadsUri());
            _mUris.add(CloudContract.FeedView.getFeedViewUri());
            _mUris.add(CloudContract.FolderUris.getFolderContentsUri(uploadInfo.getFolderId()));
            
            // The local folder URI is added only when a local path is set and has a parent.
            final String _pParent = uploadInfo.getLocalFileName() != null
                    ? new File(uploadInfo.getLocalFileName()).getParent() : null;
            if (!TextUtils.isEmpty(_pParent)) {
                _mUris.add(CloudContract.FolderUris.getLocalFoldersUri(_pParent));
            }
            
            if (PackageUtils.is4sharedReader()) {
                // In the reader variant the set is passed to ReaderViewMapper.addDefaultUris before
                // notification.
                ReaderViewMapper.addDefaultUris(_mUris);
            }
            
            NotifyChangeController.getInstance()
                    .notifyChanges(_mUris);
        }
        
        // The tracker is updated for every status, including IN_WORK.
        UploadTracker.update(uploadInfo);
    }

    @Override
    protected void onProgressChanged(UploadInfo uploadInfo) {
        // Progress work goes to the background, while the uploads URI is notified at once from
        // this call.
        PackageUtils.runInBackground(new LambdaGroup(uploadInfo, 7));

        NotifyChangeController controller = NotifyChangeController.getInstance();
        controller.notifyChange(CloudContract.Uploads.getUploadsUri());
    }
}
