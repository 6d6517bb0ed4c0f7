package app.tasks2;

/**
 * Действие над целевым объектом (активностью, фрагментом, представлением), которое выполняет
 * {@link ViewTask}, пока цель жива.
 *
 * @param <T> Тип цели
 */
public interface TargetCallback<T> {

    /**
     * Выполняет действие над целью.
     *
     * @param target Цель
     */
    void accept(T target);

}
