/*
 * A `ByteArrayOutputStream` that exposes its internal array without copying. Only the first
 * `size()` bytes are written data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;


public final class GrowableByteBuffer extends ByteArrayOutputStream {
    public final byte[] getBuffer() {
        return this.buf;
    }

    public final byte[] getBufferChecked() {
        byte[] bArr = this.buf;
        return bArr;
    }

    public GrowableByteBuffer() {
    }

    public GrowableByteBuffer(int i) {
        super(i);
    }
}
