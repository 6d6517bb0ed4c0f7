/*
 * Binder interface for three certificate calls. verifyCertificate checks a request with a caller's
 * object wrapper, packageCertificates maps one parcelable to another, and isGoogleSigned returns a
 * flag.
 */
package app.gms;

import android.os.IInterface;
import android.os.RemoteException;

import app.dynamic.IObjectWrapper;

import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;

public interface GoogleCertificatesApi extends IInterface {
    boolean verifyCertificate(zzs request, IObjectWrapper callingPackage) throws RemoteException;

    zzq packageCertificates(zzo packageWrapper) throws RemoteException;

    boolean isGoogleSigned() throws RemoteException;
}
