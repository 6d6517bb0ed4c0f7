/*
 * Carries a download's final state, its parsed error and the resolved source id from the
 * download-status broadcast receiver onto the activity's UI thread. There, run hands them to
 * FilePreviewFragment.handleDownloadState, which picks the placeholder.
 */
package app.preview;

import android.app.Activity;

import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import app.download2.TaskError;

class DownloadStateTask extends PackageUtils.ActivityRunnable {
    final FilePreviewFragment previewFragment;
    final DownloadState downloadState;
    final TaskError errorInfo;
    final String sourceId;


    DownloadStateTask(FilePreviewFragment previewFragment, Activity activity, DownloadState downloadState, TaskError errorInfo, String sourceId) {
        super(activity);
        this.previewFragment = previewFragment;
        this.downloadState = downloadState;
        this.errorInfo = errorInfo;
        this.sourceId = sourceId;
    }

    @Override
    public void run(Activity activity) {
        // The activity argument is unused; the update goes to the fragment given at construction.
        FilePreviewFragment.handleDownloadState(previewFragment, downloadState, errorInfo, sourceId);
    }
}
