package callbacks;

/**
 * Holder of the deferred-call callback types.
 */
public final class Invoker {

    private Invoker() {
    }

    /**
     * Supplies a value computed from the captured objects when asked.
     */
    public interface Supplier<T> {
        T get();
    }
}
