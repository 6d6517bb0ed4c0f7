/*
 * Binder interface for a wrapped object. Stub.asInterface returns the in-process implementation
 * when the binder has one, and otherwise wraps the remote binder in an ObjectWrapperProxy.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import app.binder.BinderStub;

public interface IObjectWrapper extends IInterface {
	public abstract static class Stub extends BinderStub implements IObjectWrapper {
		public Stub() {
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}

		public static IObjectWrapper asInterface(IBinder binder) {
			// A null binder gives null rather than a proxy, so callers must check the result.
			if (binder == null) {
				return null;
			}
			IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
			if (queryLocalInterface instanceof IObjectWrapper) {
				return (IObjectWrapper) queryLocalInterface;
			}
			return new ObjectWrapperProxy(binder);
		}
	}
}
