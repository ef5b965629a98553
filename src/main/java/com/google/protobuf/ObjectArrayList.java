/*
 * Stores a protobuf repeated field of objects in a growable array. `elements` holds the items and
 * `size` counts the live prefix, so slots at or past `size` are spare capacity. Each of the four
 * mutators calls the inherited `ensureIsMutable` first, then edits the array and increments
 * `modCount`, the structural-change counter that list iterators check. Both add methods grow a
 * full array to the larger of length*3/2+1 and 10. `EMPTY_LIST` shares a zero-length array, and
 * `mutableCopyWithCapacity` produces a mutable copy.
 */
package com.google.protobuf;

import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;

public final class ObjectArrayList extends AbstractProtobufList implements RandomAccess {
    public static final Object[] EMPTY_ARRAY;
    public static final ObjectArrayList EMPTY_LIST;
    /**
     * Only indexes below `size` hold elements. The array may be longer, or may be the shared
     * `EMPTY_ARRAY`.
     */
    public Object[] elements;
    public int size;

    static {
        Object[] objArr = new Object[0];
        EMPTY_ARRAY = objArr;
        // Passes false to the superclass, where `mutableCopyWithCapacity` passes true for its
        // mutable copies.
        EMPTY_LIST = new ObjectArrayList(objArr, 0, false);
    }

    /**
     * Keeps the given array as is, without copying. `i` must not exceed `objArr.length`.
     */
    public ObjectArrayList(Object[] objArr, int i, boolean z) {
        super(z);
        this.elements = objArr;
        this.size = i;
    }

    @Override
    public final void add(int i, Object obj) {
        ensureIsMutable();
        // An index equal to `size` appends. Anything below 0 or above `size` falls through to the
        // exception.
        if (i >= 0) {
            int i2 = this.size;
            if (i <= i2) {
                int i3 = i + 1;
                Object[] objArr = this.elements;
                int length = objArr.length;
                // When there is spare room, the tail [i, size) shifts right by one in place. For
                // example, with size 3 and length 10, add(1, x) moves two elements.
                if (i2 < length) {
                    System.arraycopy(objArr, i, objArr, i3, i2 - i);
                } else {
                    // When the array is full, it allocates max(length*3/2+1, 10), so length 10
                    // becomes 16. The head and tail are then copied around the gap at i.
                    Object[] objArrCopyOfRange = new Object[Math.max((length * 3) / 2 + 1, 10)];
                    System.arraycopy(this.elements, 0, objArrCopyOfRange, 0, i);
                    System.arraycopy(this.elements, i, objArrCopyOfRange, i3, this.size - i);
                    this.elements = objArrCopyOfRange;
                }
                this.elements[i] = obj;
                this.size++;
                modCount++;
                return;
            }
        }
        throw new IndexOutOfBoundsException("Index:" + i + ", Size:" + this.size);
    }

    @Override
    public final Internal.ProtobufList mutableCopyWithCapacity(int i) {
        if (i >= this.size) {
            // Capacity 0 can only occur when `size` is 0, and it reuses `EMPTY_ARRAY`. Otherwise
            // `copyOf` pads with nulls up to i.
            Object[] objArrCopyOf = i == 0 ? EMPTY_ARRAY : Arrays.copyOf(this.elements, i);
            return new ObjectArrayList(objArrCopyOf, this.size, true);
        }
        // A capacity below `size` would drop elements, so it is rejected.
        throw new IllegalArgumentException();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        // Lists without `RandomAccess` go to the superclass comparison. Indexed `get` is used
        // below only on `RandomAccess` lists.
        if (!(obj instanceof RandomAccess)) {
            return super.equals(obj);
        }
        List list = (List) obj;
        int i = this.size;
        if (i != list.size()) {
            return false;
        }
        // When the other list is the same class, its backing array is read directly instead of
        // calling `get`.
        if (obj instanceof ObjectArrayList) {
            ObjectArrayList other = (ObjectArrayList) obj;
            for (int i2 = 0; i2 < i; i2++) {
                if (!this.elements[i2].equals(other.elements[i2])) {
                    return false;
                }
            }
            return true;
        }
        for (int i2 = 0; i2 < i; i2++) {
            if (!this.elements[i2].equals(list.get(i2))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean add(Object obj) {
        ensureIsMutable();
        int i = this.size;
        int length = this.elements.length;
        if (i == length) {
            // A full array of length 0 grows to 10, 10 grows to 16, and 16 grows to 25.
            int max = Math.max((length * 3) / 2 + 1, 10);
            this.elements = Arrays.copyOf(this.elements, max);
        }
        this.elements[this.size++] = obj;
        modCount++;
        return true;
    }

    /**
     * Valid indexes are 0 to size-1. An index equal to `size` is rejected even if the array has
     * room there.
     */
    public final void checkIndex(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException("Index:" + i + ", Size:" + this.size);
        }
    }

    @Override
    public final Object get(int i) {
        checkIndex(i);
        return this.elements[i];
    }

    @Override
    public final int hashCode() {
        int i = this.size;
        int hash = 1;
        for (int i2 = 0; i2 < i; i2++) {
            // Uses the same 31-based formula as `List.hashCode`, so equal lists with non-null
            // elements hash alike across implementations.
            hash = hash * 31 + this.elements[i2].hashCode();
        }
        return hash;
    }

    @Override
    public final Object remove(int i) {
        ensureIsMutable();
        checkIndex(i);
        Object[] objArr = this.elements;
        Object obj = objArr[i];
        int i2 = this.size;
        if (i < i2 - 1) {
            System.arraycopy(objArr, i + 1, objArr, i, i2 - i - 1);
        }
        this.size--;
        modCount++;
        return obj;
    }

    @Override
    public final Object set(int i, Object obj) {
        ensureIsMutable();
        checkIndex(i);
        Object[] objArr = this.elements;
        Object previous = objArr[i];
        objArr[i] = obj;
        // `set` counts as a modification here, so iterators see it as a change.
        modCount++;
        return previous;
    }

    @Override
    public final int size() {
        return this.size;
    }
}
