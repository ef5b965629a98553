/*
 * Client-side Binder proxy that packs each call into a Parcel and sends it to the remote object
 * held in remote. Every call writes the interface descriptor token first, then its arguments in a
 * fixed order that the receiving side must read back in that same order. Calls that return nothing
 * pass flag 1 (one-way) and no reply parcel, so they return without waiting. Query calls pass a
 * reply parcel, rethrow any remote exception through readException and then read the result.
 * Parcels are obtained for each call and recycled in finally blocks.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.android.apps.connectmobile.connectiq.IConnectIQService;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.IQMessage;

import java.util.ArrayList;

public final class ConnectIqServiceProxy implements IConnectIQService {
    /**
     * Must be set before any call, because every method dereferences it.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    /**
     * One-way call with code 5. It writes the caller's string, a fixed action string, the device
     * as marker 1 followed by its fields, and then str2. The device is written without a null
     * check, so it must not be null.
     */
    public final void sendApplicationInfo(String str, IQDevice iQDevice, String str2) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            data.writeString(str);
            data.writeString("com.garmin.android.connectiq.APPLICATION_INFO");
            data.writeInt(1);
            iQDevice.writeToParcel(data, 0);
            data.writeString(str2);
            if (!this.remote.transact(5, data, null, 1)) {
                int i = ConnectIqConstants.fallback;
            }
        } finally {
            data.recycle();
        }
    }

    /**
     * Code 2. The reply's device list is rebuilt through IQDevice.CREATOR.
     */
    public final ArrayList getConnectedDevices() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            if (!this.remote.transact(2, data, reply, 0)) {
                int i = ConnectIqConstants.fallback;
            }
            // The remote exception is read before the result, so a remote failure surfaces as an
            // exception instead of being read as data.
            reply.readException();
            return reply.createTypedArrayList(IQDevice.CREATOR);
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same layout as getConnectedDevices, under code 3.
     */
    public final ArrayList getKnownDevices() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            if (!this.remote.transact(3, data, reply, 0)) {
                int i = ConnectIqConstants.fallback;
            }
            reply.readException();
            return reply.createTypedArrayList(IQDevice.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * A null device is written as marker 0 alone; otherwise marker 1 comes first, followed by the
     * device's fields. The reply's int is returned as the status.
     */
    public final int getDeviceStatus(IQDevice iQDevice) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            if (iQDevice != null) {
                data.writeInt(1);
                iQDevice.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (!this.remote.transact(4, data, reply, 0)) {
                int i = ConnectIqConstants.fallback;
            }
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way, code 6. The device is required, while the app is optional and uses the same 0/1
     * marker.
     */
    public final void openApplication(String str, IQDevice iQDevice, IQApp iQApp) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            data.writeString(str);
            data.writeString("com.garmin.android.connectiq.OPEN_APPLICATION");
            data.writeInt(1);
            iQDevice.writeToParcel(data, 0);
            if (iQApp != null) {
                data.writeInt(1);
                iQApp.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (!this.remote.transact(6, data, null, 1)) {
                int i = ConnectIqConstants.fallback;
            }
        } finally {
            data.recycle();
        }
    }

    /**
     * Code 1. Any nonzero reply int counts as installed.
     */
    public final boolean isAppInstalled(String str) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            data.writeString(str);
            IBinder iBinder = this.remote;
            if (!iBinder.transact(1, data, reply, 0)) {
                int i = ConnectIqConstants.fallback;
            }
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way, code 9. Here the app comes before the action string, unlike the other calls, and
     * the receiving side must read it in this order.
     */
    public final void notifyIncomingMessage(IQApp iQApp, String str) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            if (iQApp != null) {
                data.writeInt(1);
                iQApp.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString("com.garmin.android.connectiq.INCOMING_MESSAGE");
            data.writeString(str);
            if (!this.remote.transact(9, data, null, 1)) {
                int i = ConnectIqConstants.fallback;
            }
        } finally {
            data.recycle();
        }
    }

    /**
     * One-way, code 7. The message and device are required and always prefixed with 1; the app is
     * optional.
     */
    public final void sendMessage(IQMessage iQMessage, IQDevice iQDevice, IQApp iQApp) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            data.writeInt(1);
            iQMessage.writeToParcel(data, 0);
            data.writeInt(1);
            iQDevice.writeToParcel(data, 0);
            if (iQApp != null) {
                data.writeInt(1);
                iQApp.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (!this.remote.transact(7, data, null, 1)) {
                int i = ConnectIqConstants.fallback;
            }
        } finally {
            data.recycle();
        }
    }

    /**
     * Same layout as sendMessage, but under code 10.
     */
    public final void sendMessageAck(IQMessage iQMessage, IQDevice iQDevice, IQApp iQApp) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            data.writeInt(1);
            iQMessage.writeToParcel(data, 0);
            data.writeInt(1);
            iQDevice.writeToParcel(data, 0);
            if (iQApp != null) {
                data.writeInt(1);
                iQApp.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (!this.remote.transact(10, data, null, 1)) {
                int i = ConnectIqConstants.fallback;
            }
        } finally {
            data.recycle();
        }
    }
}
