// Stand-in for Play services Wearable's PutDataRequest: a data item as handed to DataClient.putDataItem.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    /**
     * Marks nothing here, whereas Play services syncs an urgent item without delay.
     */
    public PutDataRequest setUrgent() {
        return this;
    }
}
