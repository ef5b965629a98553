/*
 * Declares one method that returns a raw Iterator over the implementer's items.
 */
package unnamed;

import java.util.Iterator;

public interface ItemCollection {
    Iterator iterator();
}
