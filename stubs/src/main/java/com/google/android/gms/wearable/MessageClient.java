// Stand-in for Play services Wearable's MessageClient: one-way messages to a connected node.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.internal.WearableHost;

public class MessageClient {
    private final WearableHost host;

    MessageClient(WearableHost host) {
        this.host = host;
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        return host.sendMessage(nodeId, path, data);
    }
}
