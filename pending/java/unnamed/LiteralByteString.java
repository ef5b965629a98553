package unnamed;

import java.util.Arrays;

/**
 * Wraps the given array without copying, so later changes to it show through.
 */
public final class LiteralByteString extends ByteStringBase {
    public final byte[] bytes;

    public LiteralByteString(byte[] bytes2) {
        this.bytes = bytes2;
    }

    @Override
    public byte byteAt(int index) {
        return this.bytes[index];
    }

    @Override
    public int size() {
        return this.bytes.length;
    }

    // Always starts at index 0; beginIndex is not used.
    @Override
    public ByteStringBase substring(int beginIndex, int endIndex) {
        // Length 0 returns the shared EMPTY instance. Any other length returns a view that shares
        // this array.
        int length = ByteString2.checkRange(0, endIndex, this.bytes.length);
        return length == 0 ? ByteString2.EMPTY : new BoundedByteString(this.bytes, 0, length);
    }

    @Override
    public void copyTo(int length, byte[] destination) {
        // Copies the first length bytes. destination must hold at least length bytes, or arraycopy
        // throws IndexOutOfBoundsException.
        System.arraycopy(this.bytes, 0, destination, 0, length);
    }

    @Override
    public void writeTo(CodedWriter writer) throws WriteException {
        writer.writeBytes(0, this.bytes, this.bytes.length);
    }

    @Override
    public boolean equalsBytes(ByteString2 other) {
        if (other instanceof LiteralByteString) {
            // Two literals compare by full content and length.
            return Arrays.equals(this.bytes, ((LiteralByteString) other).bytes);
        }
        if (other instanceof BoundedByteString) {
            BoundedByteString bBS = (BoundedByteString) other;
            int thisLength = size();
            int thatLength = bBS.bytesLength;
            if (thisLength > thatLength) {
                String lengthText = String.valueOf(thisLength);
                int capacity = lengthText.length() + 18;
                StringBuilder sb = new StringBuilder(capacity + String.valueOf(thisLength).length());
                sb.append("Length too large: ").append(thisLength).append(thisLength);
                throw new IllegalArgumentException(sb.toString());
            } else if (thisLength <= thatLength) {
                if (other instanceof LiteralByteString) {
                    return ByteString2.rangeEquals(this.bytes, 0, ((LiteralByteString) other).bytes, 0, thisLength);
                }
                if (other instanceof BoundedByteString) {
                    BoundedByteString that = (BoundedByteString) other;
                    // Comparison starts at the other's bytesOffset, because a bounded string is a
                    // window into a shared array.
                    return ByteString2.rangeEquals(this.bytes, 0, that.bytes, that.bytesOffset, thisLength);
                }
                return other.substring(0, thisLength).equals(substring(0, thisLength));
            } else {
                String lengthText = String.valueOf(thisLength);
                int capacity = lengthText.length() + 27;
                String otherLengthText = String.valueOf(bBS.bytesLength);
                StringBuilder sb2 = new StringBuilder(capacity + otherLengthText.length());
                sb2.append("Ran off end of other: 0, ").append(thisLength).append(", ").append(bBS.bytesLength);
                throw new IllegalArgumentException(sb2.toString());
            }
        } else {
            // Other types compare themselves against this literal, with the call reversed.
            return other.equalsBytes(this);
        }
    }

    @Override
    public final int partialHash(int h, int length) {
        // The hash covers bytes 0 to length - 1 and continues from h.
        return Hashing.partialHash(this.bytes, h, 0, length);
    }
}
