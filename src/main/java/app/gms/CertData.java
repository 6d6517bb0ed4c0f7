package app.gms;

import android.os.IInterface;
import android.os.RemoteException;

import app.dynamic.IObjectWrapper;

/**
 * A signing certificate handed across a binder: its wrapped bytes and their hash.
 */
public interface CertData extends IInterface {
    IObjectWrapper getCertificate() throws RemoteException;

    int getHashCode() throws RemoteException;
}
