package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.android.apps.connectmobile.connectiq.IConnectIQService;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.IQMessage;

import java.util.ArrayList;

/**
 * Hand-written binder client: each method writes the same interface token and transaction code
 * that the remote service expects, in the same field order.
 */
public final class ConnectIqServiceProxy implements IConnectIQService {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final void sendApplicationInfo(String str, IQDevice iQDevice, String str2) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            // The service rejects a parcel whose token does not match its descriptor.
            obtain.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            obtain.writeString(str);
            obtain.writeString("com.garmin.android.connectiq.APPLICATION_INFO");
            // A 1 marks a non-null parcelable; the device is written without a null check, so a
            // null device throws here.
            obtain.writeInt(1);
            iQDevice.writeToParcel(obtain, 0);
            obtain.writeString(str2);
            // Flag 1 is a one-way call with no reply parcel, so remote errors are not reported
            // back.
            if (!this.remote.transact(5, obtain, null, 1)) {
                // A false transact result is read into an unused local and otherwise ignored.
                int i = ConnectIqConstants.fallback;
            }
        } finally {
            obtain.recycle();
        }
    }

    public final ArrayList getConnectedDevices() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            if (!this.remote.transact(2, obtain, obtain2, 0)) {
                int i = ConnectIqConstants.fallback;
            }
            // Rethrows any exception the service wrote into the reply before the result is read.
            obtain2.readException();
            // Returns null when the reply encodes a null list.
            return obtain2.createTypedArrayList(IQDevice.CREATOR);
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    public final ArrayList getKnownDevices() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            if (!this.remote.transact(3, obtain, obtain2, 0)) {
                int i = ConnectIqConstants.fallback;
            }
            obtain2.readException();
            return obtain2.createTypedArrayList(IQDevice.CREATOR);
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    public final int getDeviceStatus(IQDevice iQDevice) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            // A null device is sent as a 0 marker with no payload.
            if (iQDevice != null) {
                obtain.writeInt(1);
                iQDevice.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            if (!this.remote.transact(4, obtain, obtain2, 0)) {
                int i = ConnectIqConstants.fallback;
            }
            obtain2.readException();
            return obtain2.readInt();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    public final void openApplication(String str, IQDevice iQDevice, IQApp iQApp) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            obtain.writeString(str);
            obtain.writeString("com.garmin.android.connectiq.OPEN_APPLICATION");
            obtain.writeInt(1);
            iQDevice.writeToParcel(obtain, 0);
            if (iQApp != null) {
                obtain.writeInt(1);
                iQApp.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            if (!this.remote.transact(6, obtain, null, 1)) {
                int i = ConnectIqConstants.fallback;
            }
        } finally {
            obtain.recycle();
        }
    }

    public final boolean isAppInstalled(String str) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            obtain.writeString(str);
            IBinder iBinder = this.remote;
            if (!iBinder.transact(1, obtain, obtain2, 0)) {
                int i = ConnectIqConstants.fallback;
            }
            obtain2.readException();
            // The service replies with an int; any non-zero value counts as installed.
            return obtain2.readInt() != 0;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    public final void notifyIncomingMessage(IQApp iQApp, String str) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            // Here the app comes before the action string, unlike the other calls; the order must
            // match the service.
            if (iQApp != null) {
                obtain.writeInt(1);
                iQApp.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            obtain.writeString("com.garmin.android.connectiq.INCOMING_MESSAGE");
            obtain.writeString(str);
            if (!this.remote.transact(9, obtain, null, 1)) {
                int i = ConnectIqConstants.fallback;
            }
        } finally {
            obtain.recycle();
        }
    }

    public final void sendMessage(IQMessage iQMessage, IQDevice iQDevice, IQApp iQApp) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            // The message and the device are always written as present; null for either throws
            // before any transact.
            obtain.writeInt(1);
            iQMessage.writeToParcel(obtain, 0);
            obtain.writeInt(1);
            iQDevice.writeToParcel(obtain, 0);
            if (iQApp != null) {
                obtain.writeInt(1);
                iQApp.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            if (!this.remote.transact(7, obtain, null, 1)) {
                int i = ConnectIqConstants.fallback;
            }
        } finally {
            obtain.recycle();
        }
    }

    /**
     * Same layout as sendMessage, but sent as transaction 10.
     */
    public final void sendMessageAck(IQMessage iQMessage, IQDevice iQDevice, IQApp iQApp) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            obtain.writeInt(1);
            iQMessage.writeToParcel(obtain, 0);
            obtain.writeInt(1);
            iQDevice.writeToParcel(obtain, 0);
            if (iQApp != null) {
                obtain.writeInt(1);
                iQApp.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            if (!this.remote.transact(10, obtain, null, 1)) {
                int i = ConnectIqConstants.fallback;
            }
        } finally {
            obtain.recycle();
        }
    }
}
