// Stand-in for Play services Wearable's CapabilityClient: which nodes advertise a capability.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.internal.WearableHost;

public class CapabilityClient {
    private final WearableHost host;

    CapabilityClient(WearableHost host) {
        this.host = host;
    }

    public Task<CapabilityInfo> getCapability(String name, int filter) {
        return host.getCapability(name, filter);
    }
}
