/*
 * Receives IGmsCallbacks calls from another process and turns them into calls on the subclass.
 * Code 1 delivers onPostInitComplete, code 3 delivers zzc, and code 2 is read and dropped with a
 * logged warning. Each case reads its arguments in the sender's order and calls
 * ParcelUtil.enforceNoDataAvail before acting.
 */
package app.gms;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import app.binder.BinderStub;
import app.binder.ParcelUtil;

import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.zzk;

public abstract class GmsCallbacksStub extends BinderStub implements IGmsCallbacks {

    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
            case 1: {
                int statusCode = data.readInt();
                IBinder service = data.readStrongBinder();
                Bundle info = (Bundle) ParcelUtil.createParcelable(data, Bundle.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                onPostInitComplete(statusCode, service, info);
                break;
            }
            case 2: {
                int statusCode = data.readInt();
                Bundle info = (Bundle) ParcelUtil.createParcelable(data, Bundle.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                // The new Exception is passed so the log entry carries a stack trace; the
                // arguments are still read first so the parcel is consumed in order.
                Log.wtf("GmsClient", "received deprecated onAccountValidationComplete callback, ignoring", new Exception());
                break;
            }
            case 3: {
                int statusCode = data.readInt();
                IBinder service = data.readStrongBinder();
                zzk args = (zzk) ParcelUtil.createParcelable(data, zzk.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                zzc(statusCode, service, args);
                break;
            }
            default: return false;
        }
        // Every handled code gets the same reply, a no-exception header; unknown codes return
        // false without writing one.
        reply.writeNoException();
        return true;
    }
}
