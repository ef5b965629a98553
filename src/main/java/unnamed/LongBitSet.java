/*
 * Bit set of unbounded size, kept as a chain of 64-bit words in which the word at depth k holds
 * bits 64k to 64k+63. getBit and countBitsBefore move down the chain by subtracting 64 at each
 * step.
 */
package unnamed;

public final class LongBitSet {
    public LongBitSet next;
    public long bits = 0;

    /**
     * Counts the set bits below index. With bits 1011 and index 2, the mask is 11 and the result
     * is 2. If the chain ends before index, every bit of the last word is counted.
     */
    public final int countBitsBefore(int index) {
        LongBitSet nextWord = this.next;
        if (nextWord == null) {
            if (index < 64) {
                return Long.bitCount(this.bits & ((1L << index) - 1L));
            }
            return Long.bitCount(this.bits);
        }
        if (index < 64) {
            return Long.bitCount(this.bits & ((1L << index) - 1L));
        }
        int iCountBitsBefore = nextWord.countBitsBefore(index - 64);
        return Long.bitCount(this.bits) + iCountBitsBefore;
    }

    public final boolean getBit(int index) {
        if (index >= 64) {
            if (this.next == null) {
                // Reading past the end appends a zero word, so a read can lengthen the chain.
                this.next = new LongBitSet();
            }
            return this.next.getBit(index - 64);
        }
        return ((1L << index) & this.bits) != 0L;
    }

    /**
     * Zeros every word but keeps the chain's length.
     */
    public final void clearAll() {
        this.bits = 0;
        LongBitSet nextWord = this.next;
        if (nextWord != null) {
            nextWord.clearAll();
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb;
        if (this.next == null) {
            // Higher words print first, joined by xx. Leading zeros of each word are dropped, so
            // word widths vary.
            return Long.toBinaryString(this.bits);
        }
        LongBitSet nextWord = this.next;
        sb = new StringBuilder();
        sb.append(nextWord.toString());
        sb.append("xx");
        sb.append(Long.toBinaryString(this.bits));
        return sb.toString();
    }
}
