package unnamed;

/**
 * Fold steps selected by variant; each expects a specific accumulator type and casts fail
 * otherwise.
 */
public final class StateFunction extends ArityFunction implements BinaryFunction {
   public static final StateFunction CHAIN = new StateFunction(2, 0);
   public static final StateFunction PASS_FLAG = new StateFunction(2, 1);
   public static final StateFunction COUNT = new StateFunction(2, 2);
   public static final StateFunction COUNT_MARKERS = new StateFunction(2, 3);
   public static final StateFunction FIND_MARKER = new StateFunction(2, 4);
   public static final StateFunction KEEP_HOLDER = new StateFunction(2, 5);
   public final int variant;

   public StateFunction(int arity, int variant) {
      super(arity);
      this.variant = variant;
   }

   @Override
   public final Object invoke(Object accumulator, Object element) {
      switch (this.variant) {
         case 0:
            return ((Transformer)accumulator).chain((Environment)element);
         case 1:
            ((Boolean)accumulator).booleanValue();
            Environment flagElement = (Environment)element;
            return accumulator;
         case 2:
            int total = ((Number)accumulator).intValue();
            Environment countedElement = (Environment)element;
            // Example: accumulator 3 gives 4, whatever the element.
            return total + 1;
         case 3:
            // counts marker elements; a zero count yields the element itself
            Environment markerElement = (Environment)element;
            if (markerElement instanceof ParentMarker) {
               Integer previous = accumulator instanceof Integer ? (Integer)accumulator : null;
               // A non-Integer accumulator starts from 1, so the first marker yields 2; count 0
               // only occurs when an Integer 0 is passed in.
               int count = previous != null ? previous : 1;
               if (count == 0) {
                  accumulator = markerElement;
               } else {
                  accumulator = count + 1;
               }
            }

            return accumulator;
         case 4:
            ParentMarker found = (ParentMarker)accumulator;
            Environment candidate = (Environment)element;
            // The first marker found is kept; later candidates never replace it.
            if (found == null) {
               if (candidate instanceof ParentMarker) {
                  found = (ParentMarker)candidate;
               } else {
                  found = null;
               }
            }

            return found;
         case 5:
            ConstantHolder holder = (ConstantHolder)accumulator;
            Environment heldElement = (Environment)element;
            return holder;
         default:
            // Unknown variants behave like CHAIN.
            return ((Transformer)accumulator).chain((Environment)element);
      }
   }
}
