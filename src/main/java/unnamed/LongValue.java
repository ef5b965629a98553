/*
 * Long value in a typed serialization scheme.
 */
package unnamed;

import com.garmin.monkeybrains.serialization.MonkeyType;

import java.nio.ByteBuffer;

public final class LongValue extends MonkeyType {
    public long number;

    public LongValue(byte b) {
        super(b);
    }

    @Override
    public final int getTagSize() {
        return 9;
    }

    @Override
    public final byte[] toBytes() {
        // Nine bytes: type byte 14 followed by the long in ByteBuffer's default big-endian order.
        // This length must match getTagSize.
        ByteBuffer allocate = ByteBuffer.allocate(9);
        allocate.put((byte) 14);
        allocate.putLong(this.number);
        return allocate.array();
    }

    @Override
    public final Object getValue() {
        return Long.valueOf(this.number);
    }
}
