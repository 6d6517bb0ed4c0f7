package jobs;

/**
 * A job that app.dispatch2.CallbackRunnable runs through execute on the thread it is posted to.
 */
public interface Job {

    void run();

    static void execute(Job job) {
        job.run();
    }
}
