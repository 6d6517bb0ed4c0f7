/*
 * Copies or uploads each selected file into the target folder of the user's account. Cached
 * sandbox files with no cloud copy in that folder are uploaded through ContentsLogic. Other files
 * are copied with a BatchOperation update on a CloudContract copy URI, chosen by whether the file
 * is in the sandbox, is found by a scoped search lookup, or links to another source item. Each
 * copy batch runs with an ActionDispatchTask built from the same selection. The lifecycle hooks
 * are empty, and handleError rethrows the failure wrapped in a RuntimeException.
 */
package app.actions;

import android.net.Uri;
import android.text.TextUtils;

import app.dispatch.ActionDispatchTask;
import app.tasks2.Task;

import com.lanvilor.SelectedItems;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.SourceItem;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.SandboxUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public final class AddToAccountTask implements Task {

    public final ContentsLogic logic;
    public final SelectedItems items;
    /**
     * Source id of the destination folder, used both for uploads and for building the copy URIs.
     */
    public final String folderId;

    @Override
    public void run() {
        SelectedItems selectedItems = items;

        // logic is checked before items, so a null logic throws even when nothing is selected.
        Objects.requireNonNull(logic);
        if (selectedItems != null) {
            for (String key : selectedItems.getFileSourceIds()) {
                CloudFile localCopy = null;
                boolean hasLocalCopy = false;
                if (SandboxUtils.isCacheKey(key)) {
                    File cacheFile = SandboxUtils.getLocalFile(key);
                    if (cacheFile != null) {
                        localCopy = FileProcessor.findLocalCopy(cacheFile.getPath(), folderId);
                    }
                    // A found copy whose own source id is still a cache key is not yet in the
                    // cloud, so the cached file is uploaded instead of copied.
                    if (localCopy != null && !SandboxUtils.isCacheKey(localCopy.getSourceId())) {
                        hasLocalCopy = true;
                    } else {
                        GoogleAnalyticsUtils.getInstance().trackAppEvent("File Preview - Local", "Add to my account");
                        logic.uploadFile(key, folderId, Api.UploadType.EXTERNAL_ADD_TO_ACCOUNT);
                    }
                }
                // A cached file without a copy in the cloud has been handed to the uploader
                if (!hasLocalCopy && SandboxUtils.isCacheKey(key)) {
                    continue;
                }
                // For non-cache keys the file is looked up by its own source id. When a cloud copy
                // was found, localCopy already holds it.
                if (!hasLocalCopy) {
                    localCopy = FileProcessor.findBySourceIdScoped(key, false);
                }
                BatchOperation batch = new BatchOperation();
                // Sandbox files and found cloud copies go through the folder copy URI; every other
                // file falls through to the search copy paths below.
                if (localCopy != null && (localCopy.isInSandbox() || hasLocalCopy)) {
                    boolean pendingUpload = false;
                    // Incomplete uploads are read again for each selected file. A match on the
                    // copy's local path means that file is still uploading, so it is passed to
                    // uploadFile again and no copy is made.
                    ArrayList<UploadInfo> uploads = (ArrayList<UploadInfo>) Api.getInstance().getUploads(UploadInfo.INCOMPLETE_STATUSES, null);
                    for (UploadInfo uploadInfo : uploads) {
                        String fileName = localCopy.getLocalPath();
                        if (uploadInfo.getLocalFileName().equals(fileName)) {
                            GoogleAnalyticsUtils.getInstance().trackAppEvent("File Preview - Local", "Add to my account");
                            logic.uploadFile(key, folderId, Api.UploadType.EXTERNAL_ADD_TO_ACCOUNT);
                            pendingUpload = true;
                            break;
                        }
                    }
                    if (pendingUpload) {
                        continue;
                    }
                    ArrayList<String> list = new ArrayList<>(1);
                    // For a found cloud copy, the selection uses the copy's source id rather than
                    // the cache key.
                    if (hasLocalCopy) {
                        key = localCopy.getSourceId();
                    }
                    list.add(key);
                    Uri copyToUri = CloudContract.Files2.getCopyToUri(folderId);

                    String selection = CloudContract.FolderUris.getSourceIdsSelection(list);
                    batch.addUpdate(copyToUri, null, selection, null);
                    batch.execute(new ActionDispatchTask(selectedItems, 6));
                    continue;
                }
                // A file found by the scoped lookup with the flag true is copied by its own key.
                // Otherwise the file's source link is followed and the linked item is copied. When
                // neither resolves, the batch stays empty but is still executed below.
                if (FileProcessor.findBySourceIdScoped(key, true) != null) {
                    Uri copyUri = CloudContract.Files2.getSearchCopyToUri(key, folderId);
                    batch.addUpdate(copyUri, null, null, null);
                } else {
                    CloudFile file = FileProcessor.findBySourceIdScoped(key, false);
                    if (file != null) {
                        String link = file.getSourceLink();
                        if (!TextUtils.isEmpty(link)) {
                            SourceItem sourceItem = FileProcessor.findBySourceIdScoped(link, true);
                            if (sourceItem != null) {
                                Uri copyUri = CloudContract.Files2.getSearchCopyToUri(sourceItem.getSourceId(), folderId);
                                batch.addUpdate(copyUri, null, null, null);
                            }
                        }
                    }
                }
                batch.execute(new ActionDispatchTask(selectedItems, 6));
            }
        }
    }

    @Override
    public void handleError(Throwable th) {
        throw new RuntimeException(th);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onComplete() {
    }

    public AddToAccountTask(ContentsLogic logic, SelectedItems selectedItems, String folderId) {
        this.logic = logic;
        items = selectedItems;
        this.folderId = folderId;
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
