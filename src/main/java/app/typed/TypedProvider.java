package app.typed;

import app.registry.TypeHandler;

/**
 * Интерфейс для регистрации обработчиков значений по их типу
 */
public interface TypedProvider<T extends TypedProvider<T>> {

	/**
	 * Регистрирует обработчик для значений указанного типа.
	 *
	 * @param type     класс значений
	 * @param typeReg  обработчик значений этого типа
	 * @param <C>      тип значений
	 * @return провайдер
	 */
	<C> T bindType(Class<C> type, TypeHandler<? super C> typeReg);
}
