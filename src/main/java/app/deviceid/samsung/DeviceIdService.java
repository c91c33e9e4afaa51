/*
 * Client for a device-ID service reached over Binder under a fixed descriptor. Stub.asInterface
 * returns a local implementation when one is registered under that descriptor, and otherwise
 * returns a Proxy. The Proxy's one remote call, getDeviceId, sends transaction 1 with the
 * descriptor as interface token and reads a String from the reply.
 */
package app.deviceid.samsung;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdService extends IInterface {

    public abstract class Stub extends Binder implements DeviceIdService {

        /**
         * A null binder returns null. A local object in the same process is returned as-is,
         * without marshalling.
         */
        public static DeviceIdService asInterface(IBinder service) {
            if (service == null) {
                return null;
            }
            IInterface iin = service.queryLocalInterface(
                    "com.samsung.android.deviceidservice.IDeviceIdService");
            if (iin != null && iin instanceof DeviceIdService) {
                return (DeviceIdService) iin;
            }
            return new Proxy(service);
        }

        public static class Proxy implements DeviceIdService {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception sent back by the remote side before the String is
                    // read. The finally block still recycles both parcels.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    String getDeviceId() throws RemoteException;
}
