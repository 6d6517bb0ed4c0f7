/*
 * Turns a PendingResult into a PendingTask<Void>. toTask registers a StatusWaiter holding a new
 * completion source and both converters, then returns that source's task, which only the listener
 * can complete. The status converter is one shared static instance.
 */
package app.gms;

import app.api.PendingResult;
import app.api.Result;
import app.tasks.PendingTask;
import app.tasks.TaskCompletionSource;

public class PendingResultUtil {

    private static final StatusConverter converter = new DefaultStatusConverter();

    public static <R extends Result> PendingTask<Void> toTask(PendingResult<R> pendingResult) {
        VoidResultConverter resultConverter = new VoidResultConverter();
        StatusConverter statusConverter = converter;
        TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        pendingResult.addStatusListener(new StatusWaiter(pendingResult, source, resultConverter, statusConverter));
        return source.getTask();
    }

    public interface ResultConverter<FROM extends Result, TO> {
        TO convert(FROM result);
    }

}
