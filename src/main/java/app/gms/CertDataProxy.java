/*
 * Client side of the ICertData binder interface. Each call sends a request parcel with no
 * arguments under a fixed code: 1 for the certificate wrapper, 2 for the hash code. It reads the
 * single result from the reply and recycles the reply after reading.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.RemoteProxy;
import app.dynamic.IObjectWrapper;

public final class CertDataProxy extends RemoteProxy implements CertData {

    CertDataProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final int getHashCode() throws RemoteException {
        Parcel result = transactForResult(2, newRequestParcel());
        int res = result.readInt();
        result.recycle();
        return res;
    }

    @Override
    public final IObjectWrapper getCertificate() throws RemoteException {
        Parcel result = transactForResult(1, newRequestParcel());
        IObjectWrapper res = IObjectWrapper.Stub.asInterface(result.readStrongBinder());
        result.recycle();
        return res;
    }
}
