package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ReadOnlyMap {

   /**
    * Creates a new instance of the *read-only* map.
    *
    * @param map the map to base this map on
    */
   public ReadOnlyMap(Map map) {
      // The given map is stored as is, so later changes to it show through this wrapper.
      this.map = map;
   }

   public static final ReadOnlyMap EMPTY;

   static {
      HashMap<Object, Object> map = new HashMap<>();
      // EMPTY wraps an unmodifiable empty map, so it cannot be filled through its map field.
      EMPTY = new ReadOnlyMap(Collections.unmodifiableMap(map));
   }

   /** Equal to another [ReadOnlyMap] whose backing map is equal to this one's. */
   @Override
   public boolean equals(Object obj) {
      Map<?, ?> other;
      if (!(obj instanceof ReadOnlyMap)) return false;
      other = ((ReadOnlyMap) obj).map;
      // Equality and hashCode both delegate to the backing map, so equal wrappers hash alike.
      return map.equals(other);
   }

   @Override
   public int hashCode() {
      return map.hashCode();
   }

   @Override
   public String toString() {
      return map.toString();
   }

   public final Map map;
}
