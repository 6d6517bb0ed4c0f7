package app.tasks2;

/**
 * Обратный вызов с двумя аргументами. Используется как альтернатива вызову функции с двумя аргументами.
 *
 * @param <T1> Тип первого аргумента
 * @param <T2> Тип второго аргумента
 * @see BaseCallback
 * @see PairCall
 */
public interface BiCallback<T1, T2> extends BaseCallback {

    /**
     * Receives the two arguments stored in a PairCall, in their order.
     */
    void invoke(T1 arg1, T2 arg2);

}
