// Stand-in for Play services Wearable's DataClient: puts and deletes items of the shared data layer.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.internal.WearableHost;

public class DataClient {
    private final WearableHost host;

    DataClient(WearableHost host) {
        this.host = host;
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return host.putDataItem(request.path, request.dataMap);
    }

    public Task<Integer> deleteDataItems(Uri uri) {
        return host.deleteDataItems(uri);
    }
}
