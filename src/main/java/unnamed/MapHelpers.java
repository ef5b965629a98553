package unnamed;

import com.google.protobuf.MapFieldLite;
import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;

public final class MapHelpers {
    /**
     * Passes only when incomingList is null and the map is empty; otherwise it throws.
     */
    public static void verifyEmptyMap(Object existing, Object incomingList) {
        MapFieldLite mutableMap = (MapFieldLite) existing;
        if (incomingList != null) {
            throw new ClassCastException();
        }
        if (!mutableMap.isEmpty()) {
            Iterator iterator = mutableMap.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                entry.getKey();
                entry.getValue();
                throw null;
            }
        }
    }

    /**
     * Returns existing unchanged when incoming is empty; otherwise it copies an immutable existing
     * map before putAll, so the caller must use the returned map.
     */
    public static MapFieldLite mergeMaps(Object existing, Object incoming) {
        MapFieldLite mutableMap = (MapFieldLite) existing;
        AbstractMap mutableMap2 = (MapFieldLite) incoming;
        if (!mutableMap2.isEmpty()) {
            if (!mutableMap.isMutable()) {
                mutableMap = mutableMap.mutableCopy();
            }
            if (!mutableMap2.isEmpty()) {
                mutableMap.putAll(mutableMap2);
            }
        }
        return mutableMap;
    }
}
