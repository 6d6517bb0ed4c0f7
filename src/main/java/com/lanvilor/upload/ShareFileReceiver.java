/*
 * Handles a broadcast that confirms a shared file. It cancels a fixed notification, then in the
 * background reads the ConfirmationInfo and reserves a unique empty file in the sandbox folder of
 * the user's root folder. It registers that file as a local record and queues a download of the
 * info's URL under the file's name and folder. Path checks keep every candidate name inside the
 * target folder, and any IOException stops the process before a download is queued.
 */
package com.lanvilor.upload;

import app.udp.model.ConfirmationInfo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.download.manager.DownloadManagerWrapper;
import app.download.manager.FileDownloadInfo;
import app.dispatch2.TaskRunnable;

import analytics.AnalyticsKeys;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;

import java.io.File;
import java.io.IOException;

public class ShareFileReceiver extends BroadcastReceiver {

    private static final String TAG = ShareFileReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.cancel(1048581);
        // The intent is handed to a background TaskRunnable, and onReceive itself does no file
        // work.
        PackageUtils.runInBackground(new TaskRunnable(this, intent, 6));
    }

    /**
     * Canonical paths resolve .. segments and symbolic links. The separator appended to the base
     * stops a sibling from passing the prefix test: with base /s/docs, /s/docs2/a.txt fails
     * because it does not start with /s/docs/.
     */
    private static boolean isInsideFolder(String folderPath, File file) throws IOException {
        String base = new File(folderPath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public static void handleShareIntent(ShareFileReceiver receiver, Intent intent) {
        // Intents without the PARAM_VALUE extra are ignored.
        if (intent != null && intent.hasExtra("PARAM_VALUE")) {
            final ConfirmationInfo info = (ConfirmationInfo) intent.getSerializableExtra("PARAM_VALUE");
            int zero = CloudItemRepository.ZERO;
            String filePath = "";

            // The root folder's cloud path becomes the subfolder of the sandbox. When the id is
            // empty or unknown, filePath stays empty and the sandbox path alone is used.
            final String rootFolderId = UserUtils.getPackageData();

            if (!TextUtils.isEmpty(rootFolderId)) {
                final CloudItem rootFolder = CloudItemRepository.getItemBySourceId(rootFolderId, false);
                if (rootFolder != null) {
                    filePath = rootFolder.getPath();
                }
            }

            filePath = SandboxUtils.getSandboxPath() + filePath;

            final String fileName = info.getFileName();

            String realName = null;
            try {
                // If the folders cannot be made, realName stays null and no download is queued.
                if (LocalFileUtils.makeDirs(filePath)) {
                    File recFile = new File(filePath, fileName);
                    if (!isInsideFolder(filePath, recFile)) {
                        throw new IOException("File is outside of the target folder: " + fileName);
                    }
                    // createNewFile returns false when the name already exists, so numbered names
                    // are tried starting at 2: report.pdf is followed by report (2).pdf, report
                    // (3).pdf and so on until one is created.
                    if (!recFile.createNewFile()) {
                        int ind = 1;
                        final String name = LocalFileUtils.getNameWithoutExtension(fileName);
                        final String extension = LocalFileUtils.getExtension(fileName);
                        final String pattern = "%s (%d).%s";

                        do {
                            recFile = new File(filePath, String.format(pattern, name, ++ind, extension));
                            if (!isInsideFolder(filePath, recFile)) {
                                throw new IOException("File is outside of the target folder: " + fileName);
                            }
                        } while (!recFile.createNewFile());
                    }

                    // The reserved file is turned into a CloudFile and synced, so a local record
                    // exists before the download is queued.
                    final CloudFile file = CloudFile.fromFile(recFile);

                    FileProcessor.syncFiles(new CloudFile[]{file}, false, true, true, false);
                    // The empty placeholder is only registered for deletion when the VM exits.
                    recFile.deleteOnExit();

                    realName = file.getName();
                }
            } catch (IOException e) {
                Log.error(TAG, e.getMessage(), e);
            }

            if (!TextUtils.isEmpty(realName)) {
                // The download is aimed at the reserved name in the same folder.
                final FileDownloadInfo downloadInfo = new FileDownloadInfo(Uri.parse(info.getUrl()), realName, filePath);
                
                DownloadManagerWrapper.getInstance().queueDownload(downloadInfo);
                
                int analyticsZero = AnalyticsKeys.ZERO;
                FileUtils.getExtension(downloadInfo.getFileName());
            }
        }
    }
}
