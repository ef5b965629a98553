package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;

public final class MapHelpers {
    /**
     * Passes only when incomingList is null and the map is empty; otherwise it throws.
     */
    public static void verifyEmptyMap(Object existing, Object incomingList) {
        MutableMap mutableMap = (MutableMap) existing;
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
    public static MutableMap mergeMaps(Object existing, Object incoming) {
        MutableMap mutableMap = (MutableMap) existing;
        AbstractMap mutableMap2 = (MutableMap) incoming;
        if (!mutableMap2.isEmpty()) {
            if (!mutableMap.isMutable) {
                mutableMap = mutableMap.mutableCopy();
            }
            mutableMap.ensureMutable();
            if (!mutableMap2.isEmpty()) {
                mutableMap.putAll(mutableMap2);
            }
        }
        return mutableMap;
    }
}
