package app.async;

/**
 * Fluent matcher; each call returns the chain so checks can be strung together.
 */
public interface Chain<T> {
    Chain<T> whenEquals(T expected, Argument arg);

    interface Argument {
    }

    interface Branch<T> {
        Chain<T> then(Argument argument);
    }

    interface Consumer<T> {
        void accept(T value);
    }

    /**
     * A step that can be strung into a chain.
     */
    interface Step {
    }
}
