/*
 * An immutable holder of a `ByteBuffer`, an int position and a long timestamp. The constructor
 * takes the timestamp first.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ReadChunk {
    public final ByteBuffer buffer;
    public final int position;
    public final long timestamp;

    public ReadChunk(long j, ByteBuffer byteBuffer, int i) {
        this.buffer = byteBuffer;
        this.position = i;
        this.timestamp = j;
    }
}
