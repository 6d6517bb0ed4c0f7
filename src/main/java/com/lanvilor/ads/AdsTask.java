/*
 * Wraps four unrelated deferred actions in one Task, chosen by the kind code. Kind 0 starts a
 * tracker state update, kind 1 updates a cloud file's download status by its source id, kind 2
 * runs a given Runnable, and any other value saves Facebook user info from a JSON object. The
 * payload is cast to whatever the chosen branch needs, so a mismatched kind and payload fails with
 * ClassCastException when run() executes. Errors are rethrown wrapped in RuntimeException.
 */
package com.lanvilor.ads;

import app.actions.UriCollectorTask;
import app.tasks2.Task;

import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.social.FacebookSignInProvider;

import org.json.JSONObject;

public final class AdsTask implements Task {
    public final Object payload;
    public final int kind;

    public AdsTask(Object payload,  int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AdsTrackerManager.startUpdateState((AdsTrackerManager) payload);
                return;
            case 1:
                // The lookup is a scoped search by source id. When no file matches, nothing is
                // updated and no batch is run.
                final String sourceId = (String) payload;
                final CloudFile file = FileProcessor.findBySourceIdScoped(sourceId, false);
                if (file != null) {
                    // The status change is collected in a batch. It is applied by execute, which
                    // also receives a UriCollectorTask for the same source id.
                    final BatchOperation batch = new BatchOperation();

                    FileRecordOperations.updateDownloadStatus(file, true, batch);

                    batch.execute(new UriCollectorTask(sourceId, 0));
                }
                return;
            case 2:
                // The Runnable runs directly on whatever thread runs this task.
                final Runnable task2 = (Runnable) payload;
                task2.run();
                break;
            // Any kind other than 0 to 2 treats payload as a JSONObject.
            default:
                FacebookSignInProvider.saveUserInfo((JSONObject) payload);
        }
    }

    @Override
    public void handleError(Throwable e) {
        switch (kind) {
            case 0:
                throw new RuntimeException(e);
            case 1:
                throw new RuntimeException(e);
            case 2:
                throw new RuntimeException(e);
            default:
                throw new RuntimeException(e);
        }
    }

    @Override
    public void onBeforeStart() {}

    @Override
    public void onComplete() {}

    @Override
    public void onFinished() {}

    @Override
    public void safeExecute() {
        switch (kind) {
            case 0:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            case 1:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            case 2:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            default:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
        }
    }
}
