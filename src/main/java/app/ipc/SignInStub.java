package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.signin.SignInCallbacksStub;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.w_2;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

/**
 * Callback binder that casts itself to SignInCallbacksStub, so a subclass of any other type fails
 * every handled transaction with ClassCastException.
 */
public class SignInStub extends Binder implements IInterface {

    protected SignInStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int requestCode, Parcel request, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder. If it
        // declines one, the switch returns false for it.
        if (requestCode > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(requestCode, request, reply, flags)) {
                return true;
            }
        } else {
            // Rejects callers whose interface token differs from this binder's descriptor.
            request.enforceInterface(getInterfaceDescriptor());
        }
        SignInCallbacksStub callbacks = (SignInCallbacksStub) this;
        switch (requestCode) {
            case 3:
                // Arguments must be read in the order the caller wrote them.
                ConnectionResult connectionResult = (ConnectionResult) Parcels.readTyped(request, ConnectionResult.CREATOR);
                zaa authResult = (zaa) Parcels.readTyped(request, zaa.CREATOR);
                Parcels.enforceNoDataAvail(request);
                break;
            case 8:
                zak signInResponse = (zak) Parcels.readTyped(request, zak.CREATOR);
                Parcels.enforceNoDataAvail(request);
                ((w_2) callbacks).z0(signInResponse);
                break;
            case 4:
                Status status = (Status) Parcels.readTyped(request, Status.CREATOR);
                Parcels.enforceNoDataAvail(request);
                break;
            case 6:
                Status resultStatus = (Status) Parcels.readTyped(request, Status.CREATOR);
                Parcels.enforceNoDataAvail(request);
                break;
            case 7:
                Status signInStatus = (Status) Parcels.readTyped(request, Status.CREATOR);
                GoogleSignInAccount account = (GoogleSignInAccount) Parcels.readTyped(request, GoogleSignInAccount.CREATOR);
                Parcels.enforceNoDataAvail(request);
                break;
            case 9:
                zag authorizationResult = (zag) Parcels.readTyped(request, zag.CREATOR);
                Parcels.enforceNoDataAvail(request);
                break;
            default:
                return false;
        }
        // Every handled code answers with a no-exception reply, including those whose values are
        // only read; unknown codes return false.
        reply.writeNoException();
        return true;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
