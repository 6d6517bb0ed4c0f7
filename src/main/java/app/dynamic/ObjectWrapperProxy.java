package app.dynamic;

import android.os.IBinder;

import app.ipc.RemoteProxy;

/**
 * Cross-process side of IObjectWrapper, tagged with the same descriptor as the stub.
 */
public final class ObjectWrapperProxy extends RemoteProxy implements IObjectWrapper {
	ObjectWrapperProxy(IBinder iBinder) {
		super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
	}
}
