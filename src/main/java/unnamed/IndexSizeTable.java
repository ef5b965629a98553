/*
 * Holds a three-slot int table whose first slot is set to 1 at class load, while the other two
 * stay 0.
 */
package unnamed;

public abstract class IndexSizeTable {
    public static final int[] indexSizes;

    static {
        int[] sizes = new int[3];
        try {
            sizes[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        indexSizes = sizes;
    }
}
