package support;

/**
 * A piece of work kept until it is processed; app.dispatch2.CallbackRunnable kind 1 processes it.
 */
public interface PendingWork {

    void perform();

    static void process(PendingWork work) {
        work.perform();
    }
}
