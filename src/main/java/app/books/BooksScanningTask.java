/*
 * Task that, when run, calls BooksScanningService.rescanRoots with its stored service and
 * rescanAll flag. Its lifecycle hooks do nothing, safeExecute hands the task to
 * SafeTaskRunner.execute, and handleError rethrows any failure wrapped in a RuntimeException.
 */
package app.books;

import com.lanvilor.services.BooksScanningService;

import app.tasks2.Task;

public final class BooksScanningTask implements Task {
    public final BooksScanningService service;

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

    public final boolean rescanAll;

    /**
     * Both fields are final, so the arguments rescanRoots receives are fixed at construction.
     */
    public BooksScanningTask(BooksScanningService service, boolean rescanAll) {
        this.service = service;
        this.rescanAll = rescanAll;
    }

    @Override
    public final void run() {
        BooksScanningService.rescanRoots(service, rescanAll);
    }
}
