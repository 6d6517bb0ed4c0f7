/*
 * Client-side Binder proxy base: subclasses start requests with obtainParcel and send them with
 * transactAndRecycle.
 */
package app.util;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Provides base class for remote service interface implementation.
 *
 */
public class RemoteServiceProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected RemoteServiceProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  protected final Parcel obtainParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  protected final void transactAndRecycle(int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      // Flags 0 makes this a blocking two-way call; readException then rethrows any exception the
      // remote side wrote into the reply.
      remote.transact(code, data, reply, 0);
      reply.readException();
    } finally {
      // Both parcels are recycled even on failure, so callers must not touch data afterwards.
      data.recycle();
      reply.recycle();
    }
  }
}
