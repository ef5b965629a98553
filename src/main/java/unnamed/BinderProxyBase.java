/*
 * The client side of a Binder interface. It keeps the remote binder and the interface descriptor,
 * and builds request parcels stamped with that descriptor. It sends them as blocking calls whose
 * reply is only checked for a remote exception. A caller gets a parcel from obtainRequestParcel,
 * fills it, and then hands it to transact, which recycles it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxyBase implements IInterface {
    public final int kind;
    public final IBinder remote;

    public BinderProxyBase(IBinder remote, String descriptor, int kind) {
        this.kind = kind;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public Parcel obtainRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    public final String descriptor;

    /**
     * Flags 0 make this a blocking two-way call, and readException rethrows any exception the
     * remote side wrote. Both parcels are recycled in the finally block even on failure, so the
     * caller must not touch the request parcel afterwards.
     */
    public void transact(Parcel parcel, int i) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(i, parcel, reply, 0);
            reply.readException();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        switch (this.kind) {
            case 0:
                return this.remote;
            default:
                return this.remote;
        }
    }
}
