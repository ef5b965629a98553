package unnamed;

import com.google.android.gms.wearable.DataMap;

/** A data item read as a DataMap (Play services' DataMapItem). */
public final class DataMapItem {
    public final Object dataMap;

    public DataMapItem(DataItemSnapshot item) {
        DataMap map = DataMap.fromByteArray(item.data);
        MutableHolder holder = new MutableHolder();
        for (String key : map.keySet()) {
            // Each value is copied by key as the DataMap holds it; nested values are not
            // converted.
            holder.entries.put(key, map.get(key));
        }
        this.dataMap = holder;
    }
}
