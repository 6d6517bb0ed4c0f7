/*
 * Forwards a stored target and argument to one method chosen by kind. Kind 0 shows the reader
 * library on a CloudActivity, and kind 1 runs a QueuedTask through its TaskQueue. Kind 2 marks the
 * selected items trashed in ContentsLogic, kind 3 reports permissions denied to a
 * PermissionCallback, and any other kind passes a File to BooksManagerService.onFileMovedTo. run
 * casts the fields without checks, so callers must pair the types with the kind.
 */
package app.dispatch;

import android.os.Bundle;

import app.async.QueuedTask;
import app.async.TaskQueue;
import app.tasks2.Task;

import com.lanvilor.CloudActivity;
import com.lanvilor.SelectedItems;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.services.BooksManagerService;
import com.lanvilor.utils.ArrayUtils;
import permission.PermissionDispatcher;

import java.io.File;

public final class CallbackTask implements Task {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Nothing ties the types to kind, so a mismatch only shows up as a ClassCastException in run;
     * AttachmentCopyTask builds kind 0 with a null Bundle.
     */
    public CallbackTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // app.tasks2.Task
    public void onBeforeStart() {
    }

    @Override // app.tasks2.Task
    public void onComplete() {
    }

    @Override // app.tasks2.Task
    public void onFinished() {
    }

    @Override // app.tasks2.Task
    public void handleError(Throwable error) {
        // Every kind rethrows the error wrapped in RuntimeException.
        switch (this.kind) {
            case 0:
                throw new RuntimeException(error);
            case 1:
                throw new RuntimeException(error);
            case 2:
                throw new RuntimeException(error);
            case 3:
                throw new RuntimeException(error);
            default:
                throw new RuntimeException(error);
        }
    }

    @Override // app.tasks2.Task
    public final void run() {
        switch (this.kind) {
            case 0:
                CloudActivity.showReaderLibrary((CloudActivity) this.target, (Bundle) this.argument);
                return;
            case 1:
                TaskQueue.execute((TaskQueue) this.target, (QueuedTask) this.argument);
                return;
            case 2:
                ContentsLogic.setItemsTrashed((ContentsLogic) this.target, (SelectedItems) this.argument);
                return;
            case 3:
                PermissionDispatcher.PermissionCallback permissionCallback = (PermissionDispatcher.PermissionCallback) this.target;
                String[] permissions = (String[]) this.argument;
                String[] contactsPermissions = PermissionDispatcher.contactsPermissions;
                // Every permission in the array is reported as denied, passed as a list.
                permissionCallback.onDenied(ArrayUtils.listOf(permissions));
                return;
            default:
                BooksManagerService.onFileMovedTo((BooksManagerService) this.target, (File) this.argument);
                return;
        }
    }

    @Override // app.tasks2.Task
    public void safeExecute() {
        switch (this.kind) {
            case 0:
            case 1:
            default:
                // All kinds take the same path and are handed to SafeTaskRunner.
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
        }
    }
}
