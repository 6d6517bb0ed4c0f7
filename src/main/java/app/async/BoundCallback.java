package app.async;

import app.dialogs.KeepFileDialogFragment;

import callbacks.Invoker;

import app.invite.InviteRequestBuilder;

import app.tasks2.BiCallback;

import java.util.Map;

/**
 * One object serves three callback interfaces, and the types first and second must have depend on
 * which method is called.
 */
public final class BoundCallback implements Chain.Consumer, KeepFileDialogFragment.KeepFileCallback, Invoker.Supplier {
    public final Object first;
    public final Object second;

    public BoundCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(Object value) {
        SyncCallbacks holder = (SyncCallbacks) first;
        BoundKey key = (BoundKey) second;
        BiCallback callback = (BiCallback) value;
        Object holderValue = holder.getValue();
        if (holderValue != null) {
            callback.invoke(key, holderValue);
        }
    }

    @Override
    public Object get() {
        // Here first must be an InviteRequestBuilder and second a Map; this always returns null.
        InviteRequestBuilder.configure((InviteRequestBuilder) first, (Map) second);
        return null;
    }
}
