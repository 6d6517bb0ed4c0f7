package app.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.lanvilor.CloudActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.NavigationItem;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.ViewUtils;

/**
 * Opens a file by its source id. A book of the device (a cache key): My Library is shown with the
 * id as "source_id", and the library opens that item's preview once its list is loaded. A cloud
 * file: it is read from the server (files/{id}) and stored, then the activity lists it alone from
 * its deep link and opens its preview; a file that can't be read gets the error's message.
 */
public final class PreviewOpener implements Runnable {
    public final CloudActivity activity;
    public final String sourceId;

    public PreviewOpener(CloudActivity activity, String sourceId) {
        this.activity = activity;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        if (!SandboxUtils.isCacheKey(sourceId)) {
            PackageUtils.runInBackground(this::openCloudFile);
            return;
        }
        Bundle args = new Bundle();
        args.putString("source_id", sourceId);
        activity.selectNavItem(new NavigationItem(NavigationItem.Tab.READER_MY_LIBRARY), args);
    }

    private void openCloudFile() {
        try {
            FileInfo file = Api.getInstance().getFilesBuilder().getFile(sourceId);
            FileProcessor.syncFiles(new CloudFile[]{CloudFile.fromSdkModel(file)}, false, true, true, true);
        } catch (ForsharedSdkException e) {
            ViewUtils.showToast(e.getMessage(), Toast.LENGTH_LONG);
            return;
        }
        PackageUtils.runInUIThread(() -> activity.openFileById(sourceId));
    }
}
