/*
 * Client side of IGoogleCertificatesApi. Each method writes its arguments into a fresh request
 * parcel and sends it under its transaction code, 5, 6 or 7. It then reads the result and recycles
 * the reply.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.RemoteProxy;
import app.binder.ParcelUtil;
import app.dynamic.IObjectWrapper;

import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;

public final class GoogleCertificatesApiProxy extends RemoteProxy implements GoogleCertificatesApi {

    GoogleCertificatesApiProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final boolean verifyCertificate(zzs request, IObjectWrapper callingPackage) throws RemoteException {
        Parcel data = newRequestParcel();
        // Arguments are written in the order the remote side reads them: the parcelable first,
        // then the binder of the wrapper.
        ParcelUtil.writeParcelable(data, request);
        ParcelUtil.writeStrongInterface(data, callingPackage);
        Parcel result = transactForResult(5, data);
        // Booleans come back as an int, where any non-zero value means true.
        boolean res = result.readInt() != 0;
        result.recycle();
        return res;
    }

    @Override
    public final zzq packageCertificates(zzo packageWrapper) throws RemoteException {
        Parcel data = newRequestParcel();
        ParcelUtil.writeParcelable(data, packageWrapper);
        Parcel parcel = transactForResult(6, data);
        // The result object is created from the reply before recycle, which must stay last.
        zzq res = (zzq) ParcelUtil.createParcelable(parcel, zzq.CREATOR);
        parcel.recycle();
        return res;
    }

    @Override
    public final boolean isGoogleSigned() throws RemoteException {
        Parcel data = newRequestParcel();
        Parcel result = transactForResult(7, data);
        int marker = ParcelUtil.MARKER;
        boolean res = result.readInt() != 0;
        result.recycle();
        return res;
    }
}
