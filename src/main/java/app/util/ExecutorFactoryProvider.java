/*
 * Supplies the shared ExecutorFactory, a DefaultExecutorFactory kept in a volatile static field.
 */
package app.util;

public final class ExecutorFactoryProvider {
  private static volatile ExecutorFactory factory = new DefaultExecutorFactory();

  public static ExecutorFactory getFactory() {
    return factory;
  }
}
