/*
 * Declares the hooks of a unit of work: preparation, running, completion and errors.
 */
package app.tasks2;

import java.io.IOException;

public interface Task {

    void handleError(Throwable e);

    void onBeforeStart();

    void onComplete();

    void onFinished();

    void run() throws IOException;

    void safeExecute();

}
