/*
 * Binder interface with one call that sends a GetServiceRequest and names the IGmsCallbacks to
 * answer.
 */
package app.gms;

import android.os.IInterface;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;

public interface GmsServiceBroker extends IInterface {
    void getService(IGmsCallbacks callbacks, GetServiceRequest request);
}
