/*
 * Keeps repeated protobuf fields as Internal.ProtobufList objects, read and written directly at a
 * raw field offset inside a message through UnsafeUtil, so a field can be frozen, merged or
 * replaced by a writable copy.
 */
package com.google.protobuf;

import java.util.List;

/** Handles protobuf List types (Internal.ProtobufList). */
public final class ProtoListSchema implements ListFieldSchema {

   @Override
   public void makeImmutableListAt(Object message, long offset) {
      Internal.ProtobufList list = (Internal.ProtobufList) UnsafeUtil.getObject(message, offset);
      list.makeImmutable();
   }

   @Override
   public void mergeListsAt(Object target, Object source, long offset) {
      var left = (Internal.ProtobufList) UnsafeUtil.getObject(target, offset);
      var right = (Internal.ProtobufList) UnsafeUtil.getObject(source, offset);

      int leftSize = left.size();
      int rightSize = right.size();

      // If either list is empty nothing is appended, and the write below keeps whichever list has
      // elements, so the target field may end up holding the source's own list object.
      if (leftSize > 0 && rightSize > 0) {
         // An immutable target list is first copied into a mutable one large enough for both.
         if (!left.isModifiable()) {
            left = left.mutableCopyWithCapacity(leftSize + rightSize);
         }
         left.addAll(right);
      }

      UnsafeUtil.putObject(target, offset, leftSize > 0 ? left : right);
   }

   @Override
   public List mutableListAt(Object message, long offset) {
      var list = (Internal.ProtobufList) UnsafeUtil.getObject(message, offset);
      if (!list.isModifiable()) {
         int safeListSize = list.size();
         // An unmodifiable list is replaced by a writable copy, which is stored back into the
         // field. The new capacity is twice the size, or 10 when the list is empty; for example, 4
         // elements give capacity 8.
         int newSize = (safeListSize == 0) ? 10 : safeListSize * 2;
         list = list.mutableCopyWithCapacity(newSize);
         UnsafeUtil.putObject(message, offset, list);
      }
      return list;
   }
}
