package app.async;

import app.dialogs.KeepFileDialogFragment;

import callbacks.Invoker;

import app.tasks2.BiCallback;

/**
 * One object serves three callback interfaces, and the types target and argument must have depend on
 * which method is called.
 */
public final class BoundCallback implements Chain.Consumer, KeepFileDialogFragment.KeepFileCallback, Invoker.Supplier {
    public final Object target;
    public final Object argument;

    public BoundCallback(Object target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void accept(Object value) {
        Holder holder = (Holder) target;
        BoundKey key = (BoundKey) argument;
        BiCallback callback = (BiCallback) value;
        Object holderValue = holder.getValue();
        if (holderValue != null) {
            callback.invoke(key, holderValue);
        }
    }

    @Override
    public Object get() {
        // A library's own Callable lambda (it took a builder and a Map): Invoker.Supplier.get is
        // called by no project code, and project code creates this class only as a KeepFileCallback.
        throw new UnsupportedOperationException("get: library internal lambda, carried by the real library");
    }
}
