/*
 * Wraps a ByteSource as a ByteSourceBase and exposes it through a public final field.
 */
package unnamed;

public final class ByteSourceWrapper extends ByteSourceBase {
    public final ByteSource source;

    public ByteSourceWrapper(ByteSource byteSource) {
        this.source = byteSource;
    }
}
