/*
 * Defines a one-method Binder interface, in the shape of AIDL-generated code, that sends a Bundle
 * to another process and gets an int back. Callers get an implementation from Stub.asInterface. It
 * returns the local object when the binder lives in the same process, and otherwise wraps the
 * binder in Proxy. Proxy writes the interface descriptor and the bundle into a Parcel, makes
 * transaction 1 on the remote binder and reads the int reply. When the transaction is not handled,
 * it falls back to a static default implementation.
 */
package ppml.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReceiverService extends IInterface {

    public abstract int sendBundle(final Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ReceiverService {

        private static class Proxy implements ReceiverService {
            private IBinder remote;
            public static ReceiverService defaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int sendBundle(final Bundle flutterMessage) throws RemoteException {
                // Both parcels come from the pool and are returned in the finally block, even if
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor written here is the same string asInterface queries, and the
                    // receiving side checks it.
                    data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    // A leading 1 or 0 tells the receiver whether a bundle follows, which lets
                    // null be sent.
                    if (flutterMessage != null) {
                        data.writeInt(1);
                        flutterMessage.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean _status = remote.transact(1, data, reply, 0);
                    // transact returns false when the remote side did not handle code 1. Only
                    // then, and only if a default implementation is set, is the call rerouted to
                    // it.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendBundle(flutterMessage);
                    }
                    // Rethrows any exception the remote side wrote into the reply before the int
                    // result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static ReceiverService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder
                    .queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            if (queryLocalInterface != null && queryLocalInterface instanceof ReceiverService) {
                return (ReceiverService) queryLocalInterface;
            }
            return new Stub.Proxy(iBinder);
        }

        /**
         * Returns the static field on Proxy, which stays null unless it is assigned.
         */
        public static ReceiverService getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }
}
