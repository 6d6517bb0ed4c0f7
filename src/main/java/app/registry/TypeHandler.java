package app.registry;

/**
 * Handler of values of one type, registered through app.typed.TypedProvider.bindType.
 *
 * @param <T> type of the handled values
 */
public interface TypeHandler<T> {
}
