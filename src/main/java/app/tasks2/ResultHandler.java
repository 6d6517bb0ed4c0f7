package app.tasks2;

/**
 * Обработчик результата асинхронной операции.
 *
 * @param <R> Тип результата
 */
public interface ResultHandler<R> {

    void handle(R result);

}
