package unnamed

/** protobuf-lite's private byte-array copier of ByteString (ConnectionTimeoutOptions kinds 24 and 25): a copy of part of an array. */
interface ByteRangeCopier {
    /**
     * Takes the offset before the array and the length after it; keep this order in
     * implementations.
     */
    fun copyRange(offset: Int, bytes: ByteArray, length: Int): ByteArray
}
