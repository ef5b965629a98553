package unnamed

/** protobuf-lite's private byte-array copier of ByteString, as the other merged name gives it; see ByteRangeCopier. */
interface ByteArrayCopier {
    /**
     * Takes the offset before the array and the length after it; keep this order in
     * implementations.
     */
    fun copyRange(offset: Int, bytes: ByteArray, length: Int): ByteArray
}
