package unnamed

import java.nio.ByteBuffer
import kotlin.coroutines.Continuation
import kotlin.math.min

suspend fun SequenceScope<ByteArray>.sendChunks(data: ByteArray, chunkSize: Int) {
        // Input must be exactly 65 bytes and chunkSize at least 23.
        require(data.size == 65)
        require(chunkSize >= 23)
        // Payload per chunk is chunkSize minus 8, capped at 195; chunkSize 23 gives 15, so 65
        // bytes yield five chunks.
        val maxChunkSize = min(chunkSize - 8, 195)
        var offset = 0
        while (offset < data.size) {
            val nextOffset = min(offset + maxChunkSize, data.size)
            // Five-byte header: type byte 1, then offset and total size as big-endian shorts.
            val header = ByteBuffer.allocate(5)
                .put(1.toByte())
                .putShort(offset.toShort())
                .putShort(data.size.toShort())
                .array()
            yield(header + data.copyOfRange(offset, nextOffset))
            offset = nextOffset
        }
    }

/** The sequence of the trust frames of a 65-byte message, as BleTransport iterates it. */
class TrustFrames(
    private val data: ByteArray,
    private val mtu: Int,
    // The compiled coroutine block took its continuation here; a sequence starts its own.
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : Sequence<ByteArray> {
    override fun iterator(): Iterator<ByteArray> = iterator { sendChunks(data, mtu) }
}
