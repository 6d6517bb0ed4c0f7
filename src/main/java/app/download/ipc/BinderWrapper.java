package app.download.ipc;

import android.os.IBinder;

/**
 * Holds a binder and exposes it through {@link BinderProvider}.
 */
class BinderWrapper implements BinderProvider {

    private IBinder binder;

    /**
     * The binder is stored as given and never reassigned after construction.
     */
    BinderWrapper(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

}
