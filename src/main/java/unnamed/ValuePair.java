/*
 * Serializable pair of two nullable values, with equality and hashing based on their values and a
 * string form like "(a, b)".
 */
package unnamed;

import java.io.Serializable;

import java.util.Objects;

public final class ValuePair implements Serializable {
   public final Object first;

   public final Object second;

   public ValuePair(Object first, Object second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof ValuePair)) return false;

      var otherPair = (ValuePair) other;
      // Objects.equals treats two nulls as equal, so (null, 1) equals another (null, 1).
      return Objects.equals(first, otherPair.first) && Objects.equals(second, otherPair.second);
   }

   @Override
   public int hashCode() {
      int firstHash = first == null ? 0 : first.hashCode();
      int secondHash = second == null ? 0 : second.hashCode();
      // A null member counts as 0. For example, hashes 2 and 5 give 2 * 31 + 5 = 67, so swapping
      // the two members usually changes the hash.
      return firstHash * 31 + secondHash;
   }

   /** Returns string representation of the [ValuePair] including its [first] and [second] values. */
   @Override
   public String toString() {
      return "(" + first + ", " + second + ")";
   }
}
