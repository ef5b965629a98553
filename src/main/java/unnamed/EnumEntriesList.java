/*
 * Exposes an array of enum constants as a list whose index for each constant is its ordinal, so
 * contains, indexOf and lastIndexOf look at one slot instead of scanning. The lookups assume the
 * array holds each constant at the slot matching its ordinal. They compare by identity at that
 * slot, so a constant of another enum type whose ordinal is in range is still rejected.
 */
package unnamed;

import java.io.Serializable;

import kotlin.collections.AbstractList;

public final class EnumEntriesList extends AbstractList implements kotlin.enums.EnumEntries, Serializable {
   public final Enum[] values;

   public EnumEntriesList(Enum[] values) {
      super();
      this.values = values;
   }

   @Override
   public final boolean contains(Object element) {
      Object candidate;
      if (element instanceof Enum) {
         Enum entry = (Enum) element;
         Object[] entries = this.values;
         // The range check turns an out-of-range ordinal into false rather than an exception; for
         // example, ordinal 5 against 3 values returns false.
         if (entry.ordinal() >= 0 && entry.ordinal() < entries.length) {
            candidate = entries[entry.ordinal()];
            // The slot must hold this exact constant, not merely one with the same ordinal.
            if (candidate == element) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public final int getSize() {
      return values.length;
   }

   @Override
   public final Object get(int index) {
      Object[] entries = this.values;
      int size = entries.length;
      // The failure message carries both numbers; for example, index 4 on a size of 3 gives
      // "index: 4, size: 3".
      if (index < 0 || index >= size) {
         String message = "index: " + index + ", size: " + size;
         throw new IndexOutOfBoundsException(message);
      } else {
         return entries[index];
      }
   }

   @Override
   public final int indexOf(Object element) {
      int result;
      if (!(element instanceof Enum)) {
         result = -1;
      } else {
         Enum entry = (Enum) element;
         Object[] entries = this.values;
         boolean present;
         if (entry.ordinal() >= 0 && entry.ordinal() < entries.length) {
            Object candidate = entries[entry.ordinal()];
            present = candidate == element;
         } else {
            present = false;
         }

         if (!present) {
            return -1;
         }

         // The ordinal is the position because the array is laid out by ordinal.
         result = entry.ordinal();
      }

      return result;
   }

   @Override
   public final int lastIndexOf(Object element) {
      int result;
      if (!(element instanceof Enum)) {
         result = -1;
      } else {
         Enum entry = (Enum) element;
         Object[] entries = this.values;
         boolean present;
         if (entry.ordinal() >= 0 && entry.ordinal() < entries.length) {
            Object candidate = entries[entry.ordinal()];
            present = candidate == element;
         } else {
            present = false;
         }

         if (!present) {
            return -1;
         }

         // This gives the same answer as indexOf, because the lookup only ever checks the one slot
         // named by the ordinal.
         result = entry.ordinal();
      }

      return result;
   }
}
