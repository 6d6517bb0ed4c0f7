/*
 * Uploads a local folder into a cloud folder by creating a remote folder named after the local one
 * under the given parent. It updates local records for the parent and, for sandbox paths, for the
 * new folder. It then queues the local folder's direct entries for asynchronous upload into that
 * folder and records them for analytics. Nothing happens when the path or parent id is empty, or
 * when folder creation returns null.
 */
package app.actions;

import android.content.Intent;
import android.text.TextUtils;

import analytics.AnalyticsKeys;
import app.tasks2.Task;
import text.TextFormatter;

import com.lanvilor.CloudActivity_;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.SandboxUtils;
import app.sync2.FileDatabase;

import java.io.File;
import java.util.ArrayList;

public final class UploadFolderContentsTask implements Task {

    public final String path;
    public final String sourceId;
    public final Api.UploadType uploadType;

    @Override
    public void run() {
        String pathStr = path;
        String folderSourceId = sourceId;
        Api.UploadType uploadTypeVal = uploadType;

        if (!(TextUtils.isEmpty(pathStr) || TextUtils.isEmpty(folderSourceId))) {
            String folderName = LocalFileUtils.getFileName(pathStr);
            // The new folder takes the last element of the local path as its name and is created
            // under folderSourceId.
            FolderInfo createdFolder = Api.getInstance().createFolder(folderSourceId, folderName);
            if (createdFolder != null) {
                String parentId = createdFolder.getParentId();
                int NONE = CloudItemRepository.DEFAULT_VALUE;
                BatchOperation batch = new BatchOperation();
                // Writes the parent's child count through its own batch, run with no callback,
                // before the parent's download status is synced.
                FileDatabase.setChildCount(parentId, 1, true, batch);
                batch.execute(null);
                SyncService.syncFolderDownloadStatus(createdFolder.getParentId(), false);

                File parentFolderPath = new File(pathStr);
                // listFiles returns null when the path is not a readable directory. The task then
                // logs and stops, and the remote folder it already created stays in place.
                File[] innerFiles = parentFolderPath.listFiles();
                if (innerFiles == null) {
                    Log.error("ContentsLogic", TextFormatter.concat("Child files is null for file ", pathStr));
                    return;
                }
                ArrayList<Api.FileEntry> tmpFileList = new ArrayList<>(innerFiles.length);
                // Only direct entries are listed, not nested contents, and subfolders are queued
                // as entries too.
                for (File file : innerFiles) {
                    tmpFileList.add(new Api.FileEntry(0L, file));
                }
                // The counts are set only for paths inside the sandbox. Example: 5 entries of
                // which 2 are folders give numFiles 3 and numChildren 2.
                if (!TextUtils.isEmpty(SandboxUtils.relativeToSandbox(pathStr))) {
                    int childFolders = 0;
                    for (File file : innerFiles) {
                        if (file.isDirectory()) {
                            childFolders++;
                        }
                    }
                    createdFolder.setNumFiles(innerFiles.length - childFolders);
                    createdFolder.setNumChildren(childFolders);
                    CloudItemRepository.refreshItems(new FolderInfo[]{createdFolder}, false, false, true);
                }
                // The list goes to the asynchronous upload together with an intent for
                // CloudActivity_.
                Api.getInstance().addFilesUploadAsync(tmpFileList, createdFolder.getId(), uploadTypeVal, new Intent(PackageUtils.getAppContext(), CloudActivity_.class));
                AnalyticsKeys.trackUploads(tmpFileList, uploadTypeVal);

                int size = AnalyticsKeys.DEFAULT;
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

    public UploadFolderContentsTask(String path, String sourceId, Api.UploadType uploadType) {
        this.path = path;
        this.sourceId = sourceId;
        this.uploadType = uploadType;
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
