/*
 * Shows a cursor row's upload state on an item view, which must implement IProgressItem. The
 * item's source id becomes the upload's local id, linked to the cursor's source id, and byte
 * progress is pushed only while the upload is in PROGRESS. Without upload info the view is left
 * unchanged.
 */
package com.lanvilor.views.items;

import android.view.View;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.upload.UploadInfo;

public class UploadProgressBinder {

    public static void bind(View view, ContentsCursor cursor) {
        IProgressItem item = (IProgressItem)view;
        CloudContract.UploadItem uploadItem = cursor.getUploadInfo();
        if (uploadItem != null) {
            UploadInfo uploadInfo = uploadItem.getUploadInfo();

            IProgressItem.ProgressState state = ProgressStates.fromUploadStatus(uploadInfo.getStatus());
            item.setSourceId(String.valueOf(uploadInfo.getLocalId()), cursor.getSourceId());
            item.setProgressState(IProgressItem.ProgressType.UPLOADING, state);
            if (state == IProgressItem.ProgressState.PROGRESS) {
                item.setProgress(IProgressItem.ProgressType.UPLOADING, uploadInfo.getProgress(), uploadInfo.getSize());
            }
        }
    }

}
