/*
 * Binder interface with a single call, updateNotification(int), which returns a boolean across a
 * process boundary. Stub is the receiving side: a subclass implements updateNotification, and
 * onTransact unmarshals the int, calls it and writes back an exception header and the result.
 * Proxy is the calling side: it writes the descriptor token and the int, sends transaction code 1
 * synchronously, and reads the reply in the same order. asInterface returns the local Stub when
 * the binder lives in this process and wraps it in a Proxy otherwise.
 */
package com.garsadex.ssl.miniconnect.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKeepLiveService extends IInterface {
    boolean updateNotification(int showType) throws RemoteException;

    public abstract static class Stub extends Binder implements IKeepLiveService {
        private static final String DESCRIPTOR = "com.garsadex.ssl.miniconnect.services.IKeepLiveService";
        /**
         * Proxy sends this code and onTransact dispatches on it, so the two sides must agree on
         * it.
         */
        static final int TRANSACTION_updateNotification = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IKeepLiveService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // queryLocalInterface returns the object registered by attachInterface only in the
                // owning process, so callers in that process skip marshalling entirely.
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                return localInterface != null && localInterface instanceof IKeepLiveService ? (IKeepLiveService) localInterface : new Stub.Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_updateNotification:
                    // Throws SecurityException unless the caller wrote this descriptor as its
                    // interface token, which Proxy does first.
                    data.enforceInterface(DESCRIPTOR);
                    int showType = data.readInt();
                    boolean result = this.updateNotification(showType);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                // the reply is the descriptor string
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IKeepLiveService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public boolean updateNotification(int showType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(showType);
                    this.mRemote.transact(TRANSACTION_updateNotification, data, reply, 0);
                    // Rethrows an exception that the remote side wrote in place of
                    // writeNoException, before any result is read.
                    reply.readException();
                    result = 0 != reply.readInt();
                } finally {
                    // The Parcels come from a pool and are returned to it even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
