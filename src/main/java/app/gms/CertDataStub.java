/*
 * Server side of the same ICertData interface. asInterface hands back the local object when the
 * binder lives in this process and otherwise wraps it in CertDataProxy. handleTransaction answers
 * codes 1 and 2 with the subclass's getCertificate and getHashCode.
 */
package app.gms;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BinderStub;
import app.binder.ParcelUtil;
import app.dynamic.IObjectWrapper;

public abstract class CertDataStub extends BinderStub implements CertData {

    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    public static CertData asInterface(IBinder binder) {
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
        return iInterface instanceof CertData ? (CertData)iInterface : new CertDataProxy(binder);
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each reply starts with the no-exception header and then the value, the layout the proxy
        // reads back; unknown codes return false.
        switch(code) {
            case 1: {
                IObjectWrapper certWrapper = this.getCertificate();
                reply.writeNoException();
                ParcelUtil.writeStrongInterface(reply, certWrapper);
                return true;
            }
            case 2: {
                int hashCode = this.getHashCode();
                reply.writeNoException();
                reply.writeInt(hashCode);
                return true;
            }
        }
        return false;
    }
}
