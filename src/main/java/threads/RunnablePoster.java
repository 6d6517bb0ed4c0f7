package threads;

/**
 * Something that runs posted Runnables later, on its own thread or queue.
 */
public interface RunnablePoster {

    void postRunnable(Runnable runnable);

    static void post(RunnablePoster poster, Runnable runnable) {
        poster.postRunnable(runnable);
    }
}
