/*
 * Single-method contract that produces bytes from a count, a byte array and an index.
 */
package unnamed;

public interface ByteTransformer {
    byte[] transform(int argumentCount, byte[] arguments, int index);
}
