// Stand-in for Play services Wearable's CapabilityInfo: the nodes that advertise one capability.
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {
    Set<Node> getNodes();
}
