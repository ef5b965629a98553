// Stand-in for Play services Wearable's Node: a device of the Wear OS network (this phone or a paired watch).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
