// Stand-in for Play services Wearable's entry point: the clients of the Wear OS data layer, served by
// the stand-in Play services of this device (internal.WearableHost).
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.wearable.internal.WearableHost;

public class Wearable {
    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient(WearableHost.of(context));
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient(WearableHost.of(context));
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(WearableHost.of(context));
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(WearableHost.of(context));
    }
}
