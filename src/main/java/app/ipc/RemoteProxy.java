/*
 * Client-side base for a binder interface. Subclasses build a request with newRequestParcel, which
 * writes the interface descriptor token first, then send it with one of the transact methods. Each
 * transact method recycles the request parcel, so callers must not touch it afterwards.
 * transactForResult hands back the reply for the caller to read and recycle, transactVoid discards
 * it, and transactOneWay sends code 1 without waiting for a reply.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    protected final Parcel newRequestParcel() {
        final Parcel p = Parcel.obtain();
        p.writeInterfaceToken(descriptor);
        return p;
    }

    protected final Parcel transactForResult(int requestCode, Parcel request) throws RemoteException {
        final Parcel response = Parcel.obtain();
        try {
            remote.transact(requestCode, request, response, 0);
            // readException throws the remote side's exception as a runtime exception. The reply
            // is recycled in that case because the caller never receives it.
            response.readException();
        } catch (RuntimeException e) {
            response.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return response;
    }

    protected final void transactVoid(int requestCode, Parcel request) throws RemoteException {
        final Parcel response = Parcel.obtain();
        try {
            remote.transact(requestCode, request, response, 0);
            response.readException();
        } finally {
            request.recycle();
            response.recycle();
        }
    }

    protected final void transactOneWay(Parcel request) {
        try {
            remote.transact(1, request, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // sneakyThrow lets the checked RemoteException escape a method that does not declare
            // it.
            throw sneakyThrow(e);
        } finally {
            request.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    private final IBinder remote;
    private final String descriptor;

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
