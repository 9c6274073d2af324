package com.garsadex.ssl.miniconnect.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the keep-alive service, with a hand-written Stub and Proxy that must agree
 * on the parcel layout.
 */
public interface IKeepLiveService extends IInterface {
    boolean updateNotification(int showType) throws RemoteException;

    public abstract static class Stub extends Binder implements IKeepLiveService {
        private static final String DESCRIPTOR = "com.garsadex.ssl.miniconnect.services.IKeepLiveService";
        static final int TRANSACTION_updateNotification = 1;

        public Stub() {
            this.attachInterface(this, "com.garsadex.ssl.miniconnect.services.IKeepLiveService");
        }

        public static IKeepLiveService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.garsadex.ssl.miniconnect.services.IKeepLiveService");
                // A caller in the same process gets the local Stub object itself; any other binder
                // is wrapped in a Proxy that marshals each call.
                return (IKeepLiveService) (localInterface != null && localInterface instanceof IKeepLiveService ? (IKeepLiveService) localInterface : new Stub.Proxy(binder));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reply layout for code 1 is a no-exception header followed by an int, 1 for true and 0
         * for false; Proxy reads it in that order.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.garsadex.ssl.miniconnect.services.IKeepLiveService");
                    int showType = data.readInt();
                    boolean result = this.updateNotification(showType);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                // Binder's INTERFACE_TRANSACTION code; the reply is the descriptor string.
                case 1598968902:
                    reply.writeString("com.garsadex.ssl.miniconnect.services.IKeepLiveService");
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
                return "com.garsadex.ssl.miniconnect.services.IKeepLiveService";
            }

            public boolean updateNotification(int showType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    // The token must equal the string the Stub checks with enforceInterface, and
                    // writes must stay in the order onTransact reads them.
                    data.writeInterfaceToken("com.garsadex.ssl.miniconnect.services.IKeepLiveService");
                    data.writeInt(showType);
                    this.mRemote.transact(1, data, reply, 0);
                    // A remote exception is rethrown here, before the result int is read.
                    reply.readException();
                    boolean value = 0 != reply.readInt();
                    result = value;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
