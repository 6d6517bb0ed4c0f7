package app.tasks2;

/**
 * Обратный вызов, принимающий значение.
 *
 * @param <T> Тип значения
 */
public interface Consumer<T> extends BaseCallback {

    /**
     * Предоставляется значение.
     *
     * @param value Полученное значение
     */
    void accept(T value);

}
