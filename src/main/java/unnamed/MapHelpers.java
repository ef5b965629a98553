/*
 * Static helpers for map fields in lite messages.
 */
package unnamed;

import com.google.protobuf.MapFieldLite;
import java.util.Iterator;
import java.util.Map;

public final class MapHelpers {
    /**
     * Returns normally only when incomingList is null and the existing map is empty. Any other
     * case ends in an exception.
     */
    public static void verifyEmptyMap(Object existing, Object incomingList) {
        MapFieldLite existingMap = (MapFieldLite) existing;
        if (incomingList != null) {
            throw new ClassCastException();
        }
        if (!existingMap.isEmpty()) {
            Iterator iterator = existingMap.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                entry.getKey();
                entry.getValue();
                throw null;
            }
        }
    }

    /**
     * If the incoming map is empty, the existing map is returned untouched. Otherwise an immutable
     * existing map is copied first, so the original is never written to, and incoming entries then
     * replace any entries with the same keys. Callers must store the returned map, because it can
     * be a new object.
     */
    public static MapFieldLite mergeMaps(Object existing, Object incoming) {
        MapFieldLite existingMap = (MapFieldLite) existing;
        MapFieldLite incomingMap = (MapFieldLite) incoming;
        if (!incomingMap.isEmpty()) {
            if (!existingMap.isMutable()) {
                existingMap = existingMap.mutableCopy();
            }
            if (!incomingMap.isEmpty()) {
                existingMap.putAll(incomingMap);
            }
        }
        return existingMap;
    }
}
