package app.async;

import app.tasks2.Task;

/**
 * A task that runs through a TaskQueue, one after another with the other tasks of that queue.
 */
public interface QueuedTask extends Task {
}
