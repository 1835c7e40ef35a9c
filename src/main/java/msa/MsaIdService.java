/*
 * Binder interface to a remote ID service with OAID, VAID, support, limit and shutdown calls.
 * Stub.asInterface returns the local object when the binder lives in this process and otherwise
 * wraps it in Proxy. Each Proxy method writes the interface token and runs a synchronous transact
 * with its own code (1 isLimited, 2 isSupported, 3 getOaid, 5 getVaid, 6 shutdown). It then checks
 * for a remote exception and reads the reply. A RemoteException is printed, and the method falls
 * back to "" or false.
 */
package msa;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MsaIdService extends IInterface {
    String getOaid();

    boolean isSupported();

    boolean isLimited();

    String getVaid();

    void shutdown();

    abstract class Stub extends Binder implements MsaIdService {
        /**
         * A null binder gives null. queryLocalInterface returns non-null only for a same-process
         * Binder registered under this descriptor, and the instanceof check sends any other local
         * object to Proxy instead of casting it.
         */
        public static MsaIdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.bun.lib.MsaIdInterface");
                return (MsaIdService) (iin != null && iin instanceof MsaIdService ? (MsaIdService) iin : new Proxy(obj));
            }
        }

        private static class Proxy implements MsaIdService {
            /**
             * The binder every call is sent through; asBinder returns it.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public String getOaid() {
                // Both parcels come from the pool and are recycled in finally, whether or not the
                // call succeeds.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = "";

                try {
                    // The token must match the descriptor the remote side checks, or the remote
                    // side refuses the call.
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    remote.transact(3, data, reply, 0);
                    // readException rethrows an exception written by the remote side before the
                    // result is read. Only RemoteException is caught here, so any other exception
                    // propagates after the parcels are recycled.
                    reply.readException();
                    result = reply.readString();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                // Stays "" when transact or readException throws RemoteException.
                return result;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getVaid() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = "";

                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean isSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    // A nonzero int reads as true: 1 gives true, 0 gives false.
                    result = reply.readInt() != 0;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean isLimited() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void shutdown() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    // No value is read back, but readException still surfaces a remote error.
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
