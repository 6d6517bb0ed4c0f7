/*
 * Task that, when run, calls BooksManagerService.handleDeleted with its stored service and file.
 * Its lifecycle hooks do nothing, safeExecute hands the task to SafeTaskRunner.execute, and
 * handleError rethrows any failure wrapped in a RuntimeException.
 */
package app.books;

import com.lanvilor.services.BooksManagerService;

import java.io.File;

import app.tasks2.Task;

public final class BooksManagerTask implements Task {
    public final BooksManagerService service;

    @Override
    public final void onBeforeStart() {
    }

    @Override
    public final void onFinished() {
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    @Override
    public final void handleError(Throwable th) {
        throw new RuntimeException(th);
    }

    public final File file;

    public BooksManagerTask(BooksManagerService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public final void run() {
        BooksManagerService.handleDeleted(service, file);
    }
}
