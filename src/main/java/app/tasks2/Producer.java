package app.tasks2;

/**
 * Обработчик значения, переданного объекту {@link Result}.
 *
 * @param <T> Тип значения
 */
public interface Producer<T> {

    /**
     * Вызывается после того, как объект {@link Result} получил значение в методе
     * {@link Result#accept(Object)}.
     *
     * @param value Объект, получивший значение
     */
    void produce(Result<T> value);

}
