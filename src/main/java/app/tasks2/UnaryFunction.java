package app.tasks2;

/**
 * Предоставляется результат для одного аргумента x.
 *
 * @param <T> Тип аргумента
 * @param <V> Тип значения результата
 */
public interface UnaryFunction<T, V> {

    /**
     * Предоставляется результат для аргумента.
     *
     * @param x Аргумент
     * @return Результат
     */
    V apply(T x);

}
