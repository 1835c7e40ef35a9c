/*
 * Client side of a binder service that exposes three identifier queries. Stub.asInterface turns an
 * IBinder into an IdInterface, using the in-process object when one is registered under the
 * descriptor string and otherwise wrapping the binder in Proxy. Each Proxy method obtains request
 * and reply parcels, writes the descriptor token, sends a numbered transaction, then recycles both
 * parcels.
 */
package app.ids;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IdInterface extends IInterface {
    String getOaid();

    boolean isLimited();

    String getVaid();

    abstract class Stub extends Binder implements IdInterface {
        public static IdInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns the local implementation when the service lives in this
            // process; any other result, including an object of a non-matching type, falls back to
            // a Proxy that talks to the remote binder.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IdInterface)) {
                return new Proxy(iBinder);
            }
            return (IdInterface) queryLocalInterface;
        }

        public static class Proxy implements IdInterface {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean isLimited() {
                // Starts true, so the result is false only when the reply's int is exactly 0; a
                // failed transaction or any Exception leaves it true.
                boolean limited = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows an error that the service wrote into the reply, and
                    // that error then lands in the catch blocks below.
                    reply.readException();
                    if (reply.readInt() == 0) {
                        limited = false;
                    }
                } catch (Exception unused) {
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
                reply.recycle();
                data.recycle();
                return limited;
            }

            public String getOaid() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (Throwable t) {
                    // Any failure, remote or local, yields an empty string, and the finally block
                    // recycles both parcels on every path.
                    return "";
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getVaid() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (Throwable t) {
                    return "";
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
