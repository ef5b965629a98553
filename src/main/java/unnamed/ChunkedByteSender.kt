package unnamed

import java.nio.ByteBuffer
import kotlin.coroutines.Continuation
import kotlin.math.min

suspend fun SequenceScope<ByteArray>.yieldTrustFrames(data: ByteArray, mtu: Int) {
        // Input must be exactly 65 bytes and mtu at least 23.
        require(data.size == 65)
        require(mtu >= 23)
        // Payload per chunk is mtu minus 8, capped at 195; mtu 23 gives 15, so 65 bytes yield
        // five chunks.
        val chunkSize = min(mtu - 8, 195)
        var offset = 0
        while (offset < data.size) {
            val nextOffset = min(offset + chunkSize, data.size)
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
    override fun iterator(): Iterator<ByteArray> = iterator { yieldTrustFrames(data, mtu) }
}
