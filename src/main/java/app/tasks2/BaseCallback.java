package app.tasks2;

/**
 * Общий тип обратных вызовов ({@link Consumer}, {@link BiCallback}).
 */
public interface BaseCallback {
}
