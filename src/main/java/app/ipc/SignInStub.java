/*
 * Receiving end of a binder callback that unpacks incoming transactions into sign-in callback
 * arguments. The constructor attaches this object under the given descriptor, so in-process
 * lookups get it directly and onTransact checks incoming calls against that descriptor. Each
 * handled code reads its arguments in a fixed order, checks that nothing is left in the parcel,
 * and writes an empty success reply.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.ParcelUtil;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;
import com.google.android.gms.signin.internal.zae;

/**
 * Callback binder that casts itself to the sign-in callbacks interface (zae), so a subclass
 * that does not implement it fails every handled transaction with ClassCastException.
 */
public class SignInStub extends Binder implements IInterface {

    protected SignInStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int requestCode, Parcel request, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system codes, such as interface queries, and go to
        // Binder's own handling. User codes must carry the matching descriptor token.
        if (requestCode > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(requestCode, request, reply, flags)) {
                return true;
            }
        } else {
            request.enforceInterface(getInterfaceDescriptor());
        }
        zae callbacks = (zae) this;
        switch (requestCode) {
            case 3:
                ConnectionResult connectionResult = (ConnectionResult) ParcelUtil.createParcelable(request, ConnectionResult.CREATOR);
                zaa authResult = (zaa) ParcelUtil.createParcelable(request, zaa.CREATOR);
                // Arguments must be read in the order the sender wrote them. enforceNoDataAvail
                // rejects a parcel that still has bytes left over.
                ParcelUtil.enforceNoDataAvail(request);
                break;
            case 8:
                zak signInResponse = (zak) ParcelUtil.createParcelable(request, zak.CREATOR);
                ParcelUtil.enforceNoDataAvail(request);
                // The response read for code 8 is forwarded to zab on the callbacks.
                callbacks.zab(signInResponse);
                break;
            case 4:
                Status status = (Status) ParcelUtil.createParcelable(request, Status.CREATOR);
                ParcelUtil.enforceNoDataAvail(request);
                break;
            case 6:
                Status resultStatus = (Status) ParcelUtil.createParcelable(request, Status.CREATOR);
                ParcelUtil.enforceNoDataAvail(request);
                break;
            case 7:
                Status signInStatus = (Status) ParcelUtil.createParcelable(request, Status.CREATOR);
                GoogleSignInAccount account = (GoogleSignInAccount) ParcelUtil.createParcelable(request, GoogleSignInAccount.CREATOR);
                ParcelUtil.enforceNoDataAvail(request);
                break;
            case 9:
                zag authorizationResult = (zag) ParcelUtil.createParcelable(request, zag.CREATOR);
                ParcelUtil.enforceNoDataAvail(request);
                break;
            // Unknown codes return false, telling the binder the call was not handled.
            default:
                return false;
        }
        // An empty no-exception reply lets the caller's readException return normally.
        reply.writeNoException();
        return true;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
