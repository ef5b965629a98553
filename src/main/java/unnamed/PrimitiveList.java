/*
 * Abstract random-access list base whose subclasses must implement setting a long length and an
 * int stride.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class PrimitiveList extends BaseList implements RandomAccess, Resizable {
   public abstract void setLength(long length);

   public abstract void setStride(int stride);
}
