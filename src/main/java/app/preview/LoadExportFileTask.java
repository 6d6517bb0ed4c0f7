/*
 * Task that looks up a file id and, when it finds the file, posts an ExportFileTask to the UI
 * thread. That task carries the fragment, its activity, the file, the forceDownload flag and the
 * file's path. An unknown id makes the fragment show its read error instead. safeExecute hands the
 * task itself to SafeTaskRunner.
 */
package app.preview;

import android.app.Activity;
import android.support.v4.media.SafeTaskRunner;

import app.tasks2.Task;

import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Looks up the file to export and starts its export for the preview. A file that is not known
 * shows the read error.
 */
final class LoadExportFileTask implements Task {
    private final FilePreviewFragment fragment;
    private final String fileId;
    private final boolean forceDownload;

    LoadExportFileTask(FilePreviewFragment fragment, String fileId, boolean forceDownload) {
        this.fragment = fragment;
        this.fileId = fileId;
        this.forceDownload = forceDownload;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // A fragment with no activity gets neither an export nor an error, and the task ends
        // without effect.
        if (activity == null) {
            return;
        }
        CloudFile file = FileProcessor.findBySourceId(fileId);
        if (file != null) {
            // The activity checked above is the one passed on, so the export runs against that
            // same activity.
            PackageUtils.runInUIThread(new ExportFileTask(fragment, activity, file, forceDownload, file.getPath()));
        } else {
            fragment.showCannotReadError();
        }
    }

    @Override
    public void safeExecute() {
        SafeTaskRunner.execute(this);
    }

    @Override
    public void handleError(Throwable e) {
        throw new RuntimeException(e);
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFinished() {
    }
}
