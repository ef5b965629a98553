// Stand-in for Play services Wearable's listener interface (the AIDL that Play services calls on a
// WearableListenerService's binder): here only data events, as a DataHolder of event rows.
package com.google.android.gms.wearable.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;

public interface IWearableListener extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.wearable.internal.IWearableListener";

    void onDataChanged(DataHolder events);

    abstract class Stub extends Binder implements IWearableListener {
        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IWearableListener asInterface(IBinder binder) {
            // A binder from another process gives null here, whereas generated AIDL code wraps it
            // in a proxy.
            return binder == null ? null : (IWearableListener) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
