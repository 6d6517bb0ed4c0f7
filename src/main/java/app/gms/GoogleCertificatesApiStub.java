/*
 * Turns an IBinder into a GoogleCertificatesApi. A null binder gives null, and a binder owned by
 * this process gives its local object. Any other binder is wrapped in GoogleCertificatesApiProxy.
 */
package app.gms;

import android.os.IBinder;
import android.os.IInterface;

import app.binder.BinderStub;

public abstract class GoogleCertificatesApiStub extends BinderStub implements GoogleCertificatesApi {
    public static GoogleCertificatesApi asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
            return iInterface instanceof GoogleCertificatesApi ? (GoogleCertificatesApi) iInterface : new GoogleCertificatesApiProxy(binder);
        }
    }

    protected GoogleCertificatesApiStub() {
        super(null);
    }
}
