/*
 * Binder interface for a custom tabs service, split into the calls it declares, a Stub that a
 * service subclasses to receive them, and a Proxy that a client uses to send them. asInterface
 * returns the local object when the binder was attached in the same process, and otherwise wraps
 * it in a Proxy. onTransact reads each call's arguments from the data parcel in the order the
 * Proxy writes them, runs the matching method and writes the result to the reply. A nullable
 * parcelable travels as an int flag, 1 for present and 0 for null, with the object following only
 * when present.
 */
package support.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.support.customtabs.ICustomTabsCallback;

import java.util.List;

public interface CustomTabsService extends IInterface {
    /**
     * The Stub reads flags straight from the parcel as a long. The boolean result goes back as an
     * int, 1 for true and 0 for false, which the Proxy turns back into a boolean.
     */
    public abstract boolean warmup(final long flags)
            throws RemoteException;

    /**
     * The Stub rebuilds the callback from the strong binder in the data parcel before calling
     * this, so an implementation receives either the caller's local callback object or a proxy to
     * it.
     */
    public abstract boolean newSession(final ICustomTabsCallback callback)
            throws RemoteException;

    /**
     * The Stub reads url and extras each behind its own presence flag, so either may reach an
     * implementation as null.
     */
    public abstract boolean mayLaunchUrl(final ICustomTabsCallback callback,
                                         final Uri url,
                                         final Bundle extras);

    /**
     * The returned bundle may be null; the Stub then writes only a 0 flag to the reply instead of
     * a flag followed by the bundle.
     */
    public abstract Bundle extraCommand(final String commandName,
                                        final Bundle args);

    /**
     * The bundle is read behind a presence flag, so it may be null here.
     */
    public abstract boolean updateVisuals(final ICustomTabsCallback callback,
                                          final Bundle bundle);

    public abstract boolean requestPostMessageChannel(final ICustomTabsCallback callback,
                                                      final Uri sourceOrigin);

    /**
     * Unlike the other calls, this returns a plain int, which the Stub writes to the reply
     * unchanged rather than as a 1/0 flag.
     */
    public abstract int postMessage(final ICustomTabsCallback callback,
                                    final String message,
                                    final Bundle extras);

    /**
     * The Stub reads the arguments in declared order: the callback binder, the relation int, then
     * the optional uri and extras, each behind its own flag.
     */
    public abstract boolean validateRelationship(final ICustomTabsCallback callback,
                                                 final int relation,
                                                 final Uri originAsUri,
                                                 final Bundle extras);

    public abstract boolean newSessionWithExtras(final ICustomTabsCallback callback,
                                                 final Bundle extras)
            throws RemoteException;

    /**
     * The int type sits between the optional uri and extras in the parcel, so reader and writer
     * must keep that order.
     */
    public abstract boolean sendUri(final ICustomTabsCallback callback,
                                    final Uri uri,
                                    final int type,
                                    final Bundle extras);

    /**
     * otherLikelyBundles travels as a typed list with its size first. The Stub rebuilds it with
     * createTypedArrayList, which yields null when a null list was written.
     */
    public abstract boolean preconnectToUrl(final ICustomTabsCallback callback,
                                            final Uri builtUri,
                                            final Bundle extras,
                                            final List<Bundle> otherLikelyBundles)
            throws RemoteException;

    /**
     * The constructor registers this object under the descriptor, so asInterface hands back the
     * object itself, with no parceling, when client and service share a process.
     */
    public static abstract class Stub extends Binder implements CustomTabsService {
        // Read by the proxy when a transaction is not handled; the value is not used.
        public static final int TRANSACT_UNHANDLED;

        static {
            TRANSACT_UNHANDLED = 0;
        }

        public Stub() {
            this.attachInterface(this, "android.support.customtabs.ICustomTabsService");
        }

        /**
         * Cast an IBinder object into an CustomTabsService interface, generating a
         * proxy if needed.
         */
        public static CustomTabsService asInterface(IBinder binder) {
            // A null binder gives a null interface rather than a Proxy.
            if ((binder == null)) {
                return null;
            }
            // queryLocalInterface finds an object only for a binder in this process that attached
            // the same descriptor. The instanceof check keeps a different type registered under
            // that descriptor from being returned.
            IInterface iin = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (((iin != null) && (iin instanceof CustomTabsService))) {
                return ((CustomTabsService) iin);
            }
            // Otherwise, including every binder from another process, calls go through a Proxy
            // that marshals them with transact.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return (this);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read the arguments in exactly the order and form the Proxy wrote
            // them; any unknown code falls through to Binder's default handling below.
            switch (code) {
                // INTERFACE_TRANSACTION is the standard IBinder descriptor query; it is answered
                // with the descriptor string and needs no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("android.support.customtabs.ICustomTabsService");
                    return true;
                }
                case TRANSACTION_warmup: {
                    // enforceInterface checks the token that each Proxy method writes first, and
                    // throws SecurityException when it names another interface, before any
                    // argument is read.
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final long _arg0;
                    _arg0 = data.readLong();
                    final boolean _result = this.warmup(_arg0);
                    // writeNoException must come before the result, since the Proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_newSession: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final ICustomTabsCallback _arg0;
                    // The callback arrives as a strong binder and is turned back into an
                    // ICustomTabsCallback by its own Stub.asInterface, which gives the local
                    // object in-process or a proxy otherwise.
                    _arg0 = ICustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    final boolean _result = this.newSession(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_preconnectToUrl: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final ICustomTabsCallback _arg0;
                    _arg0 = ICustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    final android.net.Uri _arg1;
                    // A nonzero flag means a Uri follows in the parcel; 0 means null was sent and
                    // nothing follows.
                    if ((0 != data.readInt())) {
                        _arg1 = android.net.Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    final android.os.Bundle _arg2;
                    // Each optional parcelable has its own flag, so url and args can be null
                    // independently.
                    if ((0 != data.readInt())) {
                        _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    final java.util.ArrayList<android.os.Bundle> _arg3;
                    _arg3 = data.createTypedArrayList(android.os.Bundle.CREATOR);
                    final boolean _result = this.preconnectToUrl(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Here the first argument is a plain string rather than a callback binder, and the
                // reply carries a bundle instead of a boolean.
                case TRANSACTION_extraCommand: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final java.lang.String _arg0;
                    _arg0 = data.readString();
                    final android.os.Bundle _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // A null bundle from extraCommand is answered with 0 and no bundle, so the
                    // reader must check the flag before reading.
                    final android.os.Bundle _result = this.extraCommand(_arg0, _arg1);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the bundle as a return value while it is
                    // written into the reply.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_updateVisuals: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final ICustomTabsCallback _arg0;
                    _arg0 = ICustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    final android.os.Bundle _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    final boolean _result = this.updateVisuals(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_requestPostMessageChannel: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final ICustomTabsCallback _arg0;
                    _arg0 = ICustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    final android.net.Uri _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = android.net.Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    final boolean _result = this.requestPostMessageChannel(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // The message is read as a string between the callback and the optional extras.
                case TRANSACTION_postMessage: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final ICustomTabsCallback _arg0;
                    _arg0 = ICustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    final java.lang.String _arg1;
                    _arg1 = data.readString();
                    final android.os.Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    final int _result = this.postMessage(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_validateRelationship: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final ICustomTabsCallback _arg0;
                    _arg0 = ICustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    final int _arg1;
                    _arg1 = data.readInt();
                    final android.net.Uri _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = android.net.Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    final android.os.Bundle _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    final boolean _result = this.validateRelationship(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_newSessionWithExtras: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final ICustomTabsCallback _arg0;
                    _arg0 = ICustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    final android.os.Bundle _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    final boolean _result = this.newSessionWithExtras(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_mayLaunchUrl: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final ICustomTabsCallback _arg0;
                    _arg0 = ICustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    final android.net.Uri _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = android.net.Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    final android.os.Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    final boolean _result = this.mayLaunchUrl(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // The order is the uri flag, then the type int, then the extras flag; moving the
                // type read would shift every later value.
                case TRANSACTION_sendUri: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    final ICustomTabsCallback _arg0;
                    _arg0 = ICustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    final android.net.Uri _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = android.net.Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    final int _arg2;
                    _arg2 = data.readInt();
                    final android.os.Bundle _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    final boolean _result = this.sendUri(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Reached for codes not listed above, so Binder's base handling decides the reply and
            // the return value.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CustomTabsService {
            /**
             * The remote binder that every forwarded call is sent through with transact; asBinder
             * hands it back unchanged.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean warmup(final long flags) throws android.os.RemoteException {
                // Parcels come from the pool and are recycled in the finally block, so they are
                // returned even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeLong(flags);
                    // Flags 0 makes this a two-way call that blocks until the remote side has
                    // written its reply.
                    boolean _status = mRemote.transact(TRANSACTION_warmup, _data, _reply, 0);
                    if (!_status) {
                        int unhandled = Stub.TRANSACT_UNHANDLED;
                    }
                    // readException rethrows an exception the remote side reported in the reply;
                    // otherwise it consumes the no-exception marker, so the next read is the
                    // result.
                    _reply.readException();
                    // Any nonzero int reads as true, matching the Stub's 1 for true and 0 for
                    // false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean newSession(final ICustomTabsCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The callback must be a local ICustomTabsCallback.Stub. Any other
                    // implementation fails this cast.
                    _data.writeStrongBinder((ICustomTabsCallback.Stub) callback);
                    boolean _status = mRemote.transact(TRANSACTION_newSession, _data, _reply, 0);
                    if (!_status) {
                        int unhandled = Stub.TRANSACT_UNHANDLED;
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean preconnectToUrl(final ICustomTabsCallback callback, final Uri url,
                                           final Bundle args, final List<Bundle> otherLikelyBundles)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // Unlike newSession and newSessionWithExtras, this takes any callback
                    // implementation through asBinder and sends a null callback as a null binder.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // This uses the same presence-flag scheme the Stub reads: 1 then the Uri, or 0
                    // alone for null.
                    if ((url != null)) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null args is sent as flag 0 and reaches the stub as a null bundle.
                    if ((args != null)) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The list is written after both flags so that the Stub's createTypedArrayList
                    // reads it last, matching the declared argument order.
                    _data.writeTypedList(otherLikelyBundles);
                    // A call with a url, null args and an empty list writes the token, the
                    // callback binder, 1 and the Uri, 0, then a list size of 0.
                    boolean _status = mRemote.transact(TRANSACTION_preconnectToUrl, _data, _reply, 0);
                    if (!_status) {
                        int unhandled = Stub.TRANSACT_UNHANDLED;
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean newSessionWithExtras(final ICustomTabsCallback callback, final Bundle extras)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder((ICustomTabsCallback.Stub) callback);
                    // As with preconnectToUrl, a null extras is sent as flag 0.
                    if ((extras != null)) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_newSessionWithExtras, _data, _reply, 0);
                    if (!_status) {
                        int unhandled = Stub.TRANSACT_UNHANDLED;
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            // The calls below are not forwarded by this proxy.

            @Override
            public boolean mayLaunchUrl(final ICustomTabsCallback callback, final Uri url, final Bundle extras) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Bundle extraCommand(final String commandName, final Bundle args) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean updateVisuals(final ICustomTabsCallback callback, final Bundle bundle) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean requestPostMessageChannel(final ICustomTabsCallback callback, final Uri sourceOrigin) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int postMessage(final ICustomTabsCallback callback, final String message, final Bundle extras) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean validateRelationship(final ICustomTabsCallback callback, final int relation,
                                                final Uri originAsUri, final Bundle extras) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean sendUri(final ICustomTabsCallback callback, final Uri uri, final int type,
                                   final Bundle extras) {
                throw new UnsupportedOperationException();
            }
        }

        // Method IDs for transactions.
        static final int TRANSACTION_warmup = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, and the Stub's switch and every Proxy method
         * must use the same value for a call; renumbering one side alone breaks the pairing.
         */
        static final int TRANSACTION_newSession = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_preconnectToUrl = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_extraCommand = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_updateVisuals = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_requestPostMessageChannel = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_postMessage = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_validateRelationship = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_newSessionWithExtras = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_mayLaunchUrl = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_sendUri = IBinder.FIRST_CALL_TRANSACTION + 11;
    }
}
