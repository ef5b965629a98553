/*
 * Bundles six two-argument fold steps over coroutine context elements into one Lambda class. The
 * variant field selects the step, and each shared constant fixes one variant.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.ThreadContextElement;

public final class StateFunction extends Lambda implements Function2 {
   public static final StateFunction CHAIN = new StateFunction(2, 0);
   public static final StateFunction PASS_FLAG = new StateFunction(2, 1);
   public static final StateFunction COUNT = new StateFunction(2, 2);
   public static final StateFunction COUNT_MARKERS = new StateFunction(2, 3);
   public static final StateFunction FIND_MARKER = new StateFunction(2, 4);
   public static final StateFunction KEEP_HOLDER = new StateFunction(2, 5);
   /**
    * Values 0 to 5 pick a step; any other value behaves like 0.
    */
   public final int variant;

   public StateFunction(int arity, int variant) {
      super(arity);
      this.variant = variant;
   }

   @Override
   public final Object invoke(Object accumulator, Object element) {
      switch (this.variant) {
         case 0:
            // Merges the element into the accumulated context with plus.
            return ((CoroutineContext)accumulator).plus((CoroutineContext.Element)element);
         case 1:
            ((Boolean)accumulator).booleanValue();
            CoroutineContext.Element flagElement = (CoroutineContext.Element)element;
            // The accumulator comes back unchanged; variant 5 does the same.
            return accumulator;
         case 2:
            int total = ((Number)accumulator).intValue();
            CoroutineContext.Element countedElement = (CoroutineContext.Element)element;
            // Each element adds one, so a fold that starts at 0 over three elements yields 3.
            return total + 1;
         case 3:
            // counts marker elements; a zero count yields the element itself
            CoroutineContext.Element markerElement = (CoroutineContext.Element)element;
            if (markerElement instanceof ThreadContextElement) {
               // Trace from 0: the first marker replaces 0 with itself. The next marker finds a
               // non-Integer, treats it as 1 and yields 2, and the one after yields 3. Non-marker
               // elements leave the accumulator as it is.
               Integer previous = accumulator instanceof Integer ? (Integer)accumulator : null;
               int count = previous != null ? previous : 1;
               if (count == 0) {
                  accumulator = markerElement;
               } else {
                  accumulator = count + 1;
               }
            }

            return accumulator;
         case 4:
            ThreadContextElement found = (ThreadContextElement)accumulator;
            CoroutineContext.Element candidate = (CoroutineContext.Element)element;
            // Keeps the first ThreadContextElement seen, and once found is non-null, later
            // elements are ignored. A null result means no such element was found.
            if (found == null) {
               if (candidate instanceof ThreadContextElement) {
                  found = (ThreadContextElement)candidate;
               } else {
                  found = null;
               }
            }

            return found;
         case 5:
            Object holder = accumulator;
            CoroutineContext.Element heldElement = (CoroutineContext.Element)element;
            return holder;
         default:
            return ((CoroutineContext)accumulator).plus((CoroutineContext.Element)element);
      }
   }
}
