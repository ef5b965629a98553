package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.internal.Symbol;

/** Concurrent doubly linked list node. */
public abstract class LinkedListNode {

   /**
    * next may hold CLOSED as a marker. getNext reports that as null.
    */
   private static final Symbol CLOSED = new Symbol("CLOSED");
   private volatile Object _next$volatile;
   private volatile Object _prev$volatile;

   public LinkedListNode(LinkedListNode head) {
      // A new node points back at the list head until it is linked elsewhere.
      _prev$volatile = head;
   }

   /** Sets `this.prev` to `null`. */
   public final void clearPrev() {
      prevUpdater.set(this, null);
   }

   /** Returns next linked list node, if any. */
   public final LinkedListNode getNext() {
      var next = nextUpdater.get(this);
      if (next == CLOSED) return null;
      return (LinkedListNode) next;
   }

   /** Returns `true` if node is logically removed from the list. */
   public abstract boolean isRemoved();

   /**
    * Unlinks this node: links the closest alive prev with the closest alive next.
    * This call does not clear [prev].
    */
   public final void remove() {
      // quickly check if next pointer is set (will be null if already removed, node never even inserted,
      // or a head or tail sentinel)
      if (getNext() == null) return;

      while (true) {
         // Find closest alive prev
         var prev_ = prevUpdater.get(this);
         while (true) {
            // Walks back past removed nodes. A null prev ends the walk with no predecessor to
            // relink.
            if (prev_ == null || !((LinkedListNode) prev_).isRemoved()) break;
            prev_ = prevUpdater.get(prev_);
         }

         // Find closest alive next
         var next_ = getNext();

         // Stops at a removed node whose next is null, so next_ is never null after this loop.
         while (true) {
            if (!next_.isRemoved()) break;
            var nextNext = next_.getNext();
            if (nextNext == null) break;
            next_ = nextNext;
         }

         // Link prev with next
         while (true) {
            var prevOld = prevUpdater.get(next_);
            // If next_'s prev was already cleared, it stays null instead of being pointed back at
            // prev_.
            var prevNew = prevOld == null ? null : prev_;

            if (prevUpdater.compareAndSet(next_, prevOld, prevNew)) {
               if (prev_ != null) nextUpdater.set(prev_, next_);
               break;
            }
         }

         // A neighbour removed while linking leaves the chain stale, so the whole search repeats.
         if ((next_.isRemoved()) && (next_.getNext() != null) || ((prev_ != null) && ((LinkedListNode) prev_).isRemoved())) continue;
         return;
      }
   }

   public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "_next$volatile");

   public static final AtomicReferenceFieldUpdater prevUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "_prev$volatile");
}
