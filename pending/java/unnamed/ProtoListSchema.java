package unnamed;

import java.util.List;

/** Handles protobuf List types (ProtoList). */
public final class ProtoListSchema extends FieldSchema {

   @Override
   public void makeImmutable(long offset, Object message) {
      // Only the flag changes. The same list object stays in the field, so existing references see
      // it frozen.
      ProtoList list = (ProtoList) Platform.memory.getObject(offset, message);
      ((MutableProtoList) list).isMutable = false;
   }

   @Override
   public void mergeList(long offset, Object target, Object source) {
      UnsafeHelper unsafe = Platform.memory;
      var left = (ProtoList) unsafe.getObject(offset, target);
      var right = (ProtoList) unsafe.getObject(offset, source);

      int leftSize = left.size();
      int rightSize = right.size();

      // If either side is empty, nothing is copied or appended.
      if (leftSize > 0 && rightSize > 0) {
         // An immutable target list is first copied into a mutable one large enough for both.
         if (!((MutableProtoList) left).isMutable) {
            // Sizing for both avoids regrowth during addAll; for example, 3 + 5 gives capacity 8.
            left = left.mutableCopyWithCapacity(leftSize + rightSize);
         }
         left.addAll(right);
      }

      // When the target is empty, the source's own list object is stored, so both messages share
      // it.
      Platform.putObject(offset, target, leftSize > 0 ? left : right);
   }

   @Override
   public List mutableListAt(long offset, Object message) {
      var list = (ProtoList) Platform.memory.getObject(offset, message);
      if (!((MutableProtoList) list).isMutable) {
         int safeListSize = list.size();
         // Capacity doubles the current size, and an empty list gets 10. For example, a size of 4
         // gives 8.
         int newSize = (safeListSize == 0) ? 10 : safeListSize * 2;
         list = list.mutableCopyWithCapacity(newSize);
         Platform.putObject(offset, message, list);
      }
      return list;
   }
}
