// Stand-in for Play services Wearable's NodeClient: this phone's node.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.internal.WearableHost;

public class NodeClient {
    private final WearableHost host;

    NodeClient(WearableHost host) {
        this.host = host;
    }

    public Task<Node> getLocalNode() {
        return Tasks.forResult(host.localNode());
    }
}
