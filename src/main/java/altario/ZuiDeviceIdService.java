/*
 * Defines a client for a device-ID service that is reached over Binder under a fixed interface
 * descriptor. Stub.asInterface turns an IBinder into a ZuiDeviceIdService: it returns a local
 * implementation when one is registered under that descriptor, and otherwise wraps the IBinder in
 * a Proxy. Each Proxy method writes the descriptor into a request Parcel and sends a numbered
 * transaction. It then reads the result from the reply Parcel.
 */
package altario;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ZuiDeviceIdService extends IInterface {

    public abstract class Stub extends Binder implements ZuiDeviceIdService {

        /**
         * A null binder yields null. When the object is local to this process, asInterface returns
         * it directly, so those calls skip Parcel marshalling.
         */
        public static ZuiDeviceIdService asInterface(IBinder service) {
            if (service == null) {
                return null;
            }
            IInterface iin = service.queryLocalInterface(
                    "com.zui.deviceidservice.IDeviceidInterface");
            if (iin != null && iin instanceof ZuiDeviceIdService) {
                return (ZuiDeviceIdService) iin;
            }
            return new Proxy(service);
        }

        public static class Proxy implements ZuiDeviceIdService {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Runs even when transact or readException throws, so both pooled parcels
                    // always go back to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // The boolean travels as an int, and any nonzero value reads as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    String getDeviceId() throws RemoteException;

    boolean isEnabled() throws RemoteException;

}
