/*
 * Maps int keys to objects using two parallel arrays: keys sorted ascending, and values stored at
 * matching indexes. The size field counts the slots in use. The put method appends when the key is
 * larger than every stored key and replaces the value on an exact match. Otherwise it inserts at
 * the binary-search position, either shifting later entries right or reusing a slot that holds the
 * DELETED marker. Capacity grows to the smallest size whose byte count, at 4 bytes per int, equals
 * a power of two minus 12.
 */
package unnamed;

import androidx.collection.internal.ContainerHelpersKt;

import java.util.Arrays;

import kotlin.collections.ArraysKt;

public final class SparseObjectArray implements Cloneable {
    /**
     * A marker for a removed value. A put that lands on a slot holding it reuses the slot without
     * shifting anything.
     */
    private static final Object DELETED = new Object();
    public int[] keys;
    public int size;
    public Object[] values;

    public SparseObjectArray() {
        // Capacity is the first (2^n - 12) byte size that holds 10 ints, divided by 4
        int idealIntArraySize = 4;
        while (true) {
            // If no power of two up to 2^31 fits, the raw 40-byte need is kept as it is.
            if (idealIntArraySize >= 32) {
                idealIntArraySize = 40;
                break;
            }
            int targetSize = (1 << idealIntArraySize) - 12;
            if (40 <= targetSize) {
                idealIntArraySize = targetSize;
                break;
            }
            idealIntArraySize++;
        }
        // For 10 entries (40 bytes), the loop stops at 2^6 - 12 = 52 bytes, which gives 13 slots
        // in each array.
        this.keys = new int[idealIntArraySize / 4];
        this.values = new Object[idealIntArraySize / 4];
    }

    public final void put(int key, Object value) {
        int count = this.size;
        // Fast path: an empty map, or a key above the current largest, is appended at the end,
        // keeping the keys sorted without any search.
        if (count == 0 || key > this.keys[count - 1]) {
            if (count >= this.keys.length) {
                // The growth target is one more entry, counted in bytes. At count 13 that is 56
                // bytes, and the first fit is 2^7 - 12 = 116, giving 29 slots.
                int idealIntArraySize = (count + 1) * 4;
                int exponent = 4;
                while (true) {
                    // Once exponent reaches 32, the unrounded byte count is used instead.
                    if (exponent >= 32) {
                        break;
                    }
                    int targetSize = (1 << exponent) - 12;
                    if (idealIntArraySize <= targetSize) {
                        idealIntArraySize = targetSize;
                        break;
                    }
                    exponent++;
                }
                int newCapacity = idealIntArraySize / 4;
                int[] grownKeys = Arrays.copyOf(this.keys, newCapacity);
                this.keys = grownKeys;
                Object[] grownValues = Arrays.copyOf(this.values, newCapacity);
                this.values = grownValues;
            }
            this.keys[count] = key;
            this.values[count] = value;
            this.size = count + 1;
        } else {
            // A negative result encodes the insertion point as its bitwise complement.
            int index = ContainerHelpersKt.binarySearch(this.keys, this.size, key);
            if (index >= 0) {
                // An existing key keeps its slot and only its value changes, so size stays the
                // same.
                this.values[index] = value;
                return;
            }
            // For keys [2, 5, 9] and key 7, the search returns -3, so insertAt is 2, and 9 moves
            // to index 3 before 7 is written at index 2.
            int insertAt = ~index;
            int currentSize = this.size;
            // A slot is reused in place only when it lies inside size and holds the DELETED marker;
            // otherwise later entries shift right to open a gap.
            if (insertAt >= currentSize || this.values[insertAt] != DELETED) {
                if (currentSize >= this.keys.length) {
                    int idealIntArraySize = (currentSize + 1) * 4;
                    int exponent = 4;
                    while (true) {
                        if (exponent >= 32) {
                            break;
                        }
                        int targetSize = (1 << exponent) - 12;
                        if (idealIntArraySize <= targetSize) {
                            idealIntArraySize = targetSize;
                            break;
                        }
                        exponent++;
                    }
                    int newCapacity = idealIntArraySize / 4;
                    int[] grownKeys = Arrays.copyOf(this.keys, newCapacity);
                    this.keys = grownKeys;
                    Object[] grownValues = Arrays.copyOf(this.values, newCapacity);
                    this.values = grownValues;
                }
                int sizeAfterGrow = this.size;
                // Entries from insertAt up to size move one place right; when insertAt equals
                // size, nothing moves.
                if (sizeAfterGrow - insertAt != 0) {
                    int shiftedStart = insertAt + 1;
                    int[] keyArray = this.keys;
                    ArraysKt.copyInto(keyArray, keyArray, shiftedStart, insertAt, sizeAfterGrow);
                    Object[] valueArray = this.values;
                    ArraysKt.copyInto(valueArray, valueArray, shiftedStart, insertAt, this.size);
                }
                this.keys[insertAt] = key;
                this.values[insertAt] = value;
                this.size++;
                return;
            }
            // Reuse a slot whose value was removed
            this.keys[insertAt] = key;
            // Size is left as it is because the reused slot is already counted.
            this.values[insertAt] = value;
        }
    }

    /**
     * Both arrays are copied, so puts on the clone never write into this map's arrays. The stored
     * values themselves are shared between the two maps.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        SparseObjectArray sparseObjectArray = (SparseObjectArray) super.clone();
        Object keysCopy = this.keys.clone();
        sparseObjectArray.keys = (int[]) keysCopy;
        Object valuesCopy = this.values.clone();
        sparseObjectArray.values = (Object[]) valuesCopy;
        return sparseObjectArray;
    }

    @Override
    public final String toString() {
        if (this.size <= 0) {
            return "{}";
        }
        // The initial capacity assumes about 28 characters per entry.
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        int count = this.size;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.keys[i]);
            sb.append('=');
            Object entryValue = this.values[i];
            // A map stored as its own value prints as (this Map) rather than recursing without
            // end.
            if (entryValue != this) {
                sb.append(entryValue);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
