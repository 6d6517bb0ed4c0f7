package app.download.ipc;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Holds a binder and exposes it through {@link IInterface}.
 */
class BinderWrapper implements IInterface {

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
