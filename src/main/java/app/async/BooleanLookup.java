/*
 * Answers a Boolean for a holder's value and a bound key by asking the given BinaryFunction. It
 * falls back to FALSE when the holder value or the function's result is null.
 */
package app.async;

import app.tasks2.BinaryFunction;

public final class BooleanLookup implements Resolver.Lookup {
    public final Holder holder;
    public final BoundKey key;

    public BooleanLookup(Holder holder, BoundKey key) {
        this.holder = holder;
        this.key = key;
    }

    @Override
    public final Object get(Object arg) {
        Holder syncCallbacks = this.holder;
        BoundKey key = this.key;
        BinaryFunction binaryFunction = (BinaryFunction) arg;
        Object value = syncCallbacks.getValue();
        {
            Boolean bool = Boolean.FALSE;
            // A null holder value skips the function entirely, so it is never called with a null
            // value.
            if (value != null) {
                Object apply = binaryFunction.apply(key, value);
                bool = apply != null ? (Boolean) apply : bool;
            }
            return bool;
        }
    }
}
