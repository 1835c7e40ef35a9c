/*
 * Wraps an Android binder for the com.heytap.openid.IOpenID service so that a caller can request
 * an identifier string from it. Stub.asInterface turns a raw IBinder into an OpenIdInterface.
 * Proxy.getIdentifier sends three strings in a synchronous transaction and reads one string back.
 */
package app.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdInterface extends IInterface {

    public static abstract class Stub extends Binder implements OpenIdInterface {

        /**
         * A null binder gives null. An object that lives in this process is returned directly. Any
         * other binder is wrapped in a new Proxy, so every call on it goes through Parcel
         * marshalling.
         */
        public static OpenIdInterface asInterface(final IBinder obj) {
            if (obj == null)
                return null;
            final IInterface localInterface = obj.queryLocalInterface("com.heytap.openid.IOpenID");
            if (localInterface != null && localInterface instanceof OpenIdInterface)
                return (OpenIdInterface) localInterface;
            else
                return new Proxy(obj);
        }

        public static class Proxy implements OpenIdInterface {

            public IBinder remote;

            public Proxy(final IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * The three arguments are written in order after the interface token, and the
             * receiving side must read them in that same order. The result stays as an empty
             * string when the transaction throws RemoteException.
             */
            public String getIdentifier(final String arg0, final String arg1, final String arg2) {
                String result = "";
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    _data.writeString(arg0);
                    _data.writeString(arg1);
                    _data.writeString(arg2);
                    // Transaction code 1 selects the remote method, and flag 0 makes the call
                    // two-way, so it blocks until the reply Parcel is filled.
                    remote.transact(1, _data, _reply, 0);
                    // Reply exceptions are read before the string, so an exception the service
                    // wrote into the reply is rethrown here instead of being read as the result.
                    _reply.readException();
                    result = _reply.readString();
                } catch (final RemoteException e) {
                    e.printStackTrace();
                } finally {
                    // Both pooled Parcels are recycled in every case, including when readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }
        }
    }
}
