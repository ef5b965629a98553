/*
 * Pairs display metrics with an id taken from a static counter that starts at Integer.MIN_VALUE
 * and rises by one per instance.
 */
package unnamed;

import android.util.DisplayMetrics;

public final class DisplayHolder {
   public static int nextId = Integer.MIN_VALUE;
   public final int id;
   public final DisplayMetrics metrics;

   public DisplayHolder(DisplayMetrics metrics) {
      super();
      int current = nextId;
      nextId = current + 1;
      this.id = current;
      this.metrics = metrics;
   }
}
