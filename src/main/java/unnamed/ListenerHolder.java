/*
 * Keeps a reference to its owning ChannelHolder, alongside a static insertion-ordered set and a
 * static lock object shared by every instance.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class ListenerHolder {
   public static final LinkedHashSet pending = new LinkedHashSet();
   public static final Object lock = new Object();
   public final ChannelHolder owner;

   public ListenerHolder(ChannelHolder owner) {
      super();
      this.owner = owner;
   }
}
