/*
 * Binder interface to a Custom Tabs service with three calls: warmup, newSession and mayLaunchUrl.
 * Stub.asInterface hands back the in-process object when the binder is local, otherwise a Proxy.
 * Each Proxy call writes the interface descriptor and its arguments into a Parcel and sends a
 * transaction with its own code (2 warmup, 3 newSession, 4 mayLaunchUrl). It then rethrows any
 * remote exception and reads an int as the boolean result.
 */
package customtabs;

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
     * Sent as transaction 4; the Uri and the Bundle each follow a presence flag.
     */
    boolean mayLaunchUrl(ICustomTabsCallback callback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException;

    boolean newSession(ICustomTabsCallback callback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    /**
     * Subclasses implement the three calls in-process; asInterface wraps a remote binder in Proxy.
     */
    public static abstract class Stub extends Binder implements CustomTabsService {
        // Forwards each call to the remote service as a binder transaction
        private static class Proxy implements CustomTabsService {
            /**
             * Remote target that every transaction of this proxy goes through.
             */
            private IBinder binder;

            Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.binder;
            }

            @Override // customtabs.CustomTabsService
            public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException {
                // Stays true for any nonzero reply int; only 0 makes it false.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor is written first so the receiving side can check it before
                    // reading arguments.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // A 1 or 0 flag tells the reader whether a Uri follows; a null Uri sends only
                    // the 0.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // writeTypedList writes -1 for a null list, so null is allowed here.
                    data.writeTypedList(list);
                    // Flags 0 make this a two-way call that waits for the reply.
                    this.binder.transact(4, data, reply, 0);
                    // Must come before readInt, since the reply begins with the exception header.
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // customtabs.CustomTabsService
            public boolean warmup(long flags) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The flags travel as a long under transaction 2.
                    data.writeLong(flags);
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // customtabs.CustomTabsService
            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback sends a null binder under transaction 3.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(3, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
        }

        // Returns the local implementation when in the same process, otherwise a proxy
        public static CustomTabsService asInterface(IBinder iBinder) {
            // A null binder gives null, not a proxy.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // The instanceof check keeps a local object of another type, registered under the same
            // descriptor, from being cast.
            if (queryLocalInterface != null && (queryLocalInterface instanceof CustomTabsService)) {
                return (CustomTabsService) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }
    }
}
