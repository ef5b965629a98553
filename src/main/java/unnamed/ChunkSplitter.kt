package unnamed

import java.nio.ByteBuffer
import kotlin.coroutines.Continuation

// Each chunk is prefixed with its byte offset and the total payload length.
fun bookInfoFrames(data: ByteArray, mtu: Int): Sequence<ByteArray> = sequence {
    // Payload must be 60 to 384 bytes and the MTU at least 23, else this throws.
    require(data.size in 60 until 385 && mtu >= 23)
    // Example: MTU 23 gives 16 data bytes per chunk; large MTUs cap at 196.
    val chunkSize = (mtu - 7).coerceIn(1, 196)
    var offset = 0
    while (offset < data.size) {
        val end = Math.min(offset + chunkSize, data.size)
        // Both fields fit in signed shorts because the payload stays under 385 bytes.
        val header = ByteBuffer.allocate(4).putShort(offset.toShort()).putShort(data.size.toShort()).array()
        yield(header + data.copyOfRange(offset, end))
        offset = end
    }
}

/** The sequence of the book info frames, as BleTransport iterates it. */
class BookInfoFrames(
    private val data: ByteArray,
    private val mtu: Int,
    // The compiled coroutine block took its continuation here; a sequence starts its own.
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : Sequence<ByteArray> {
    override fun iterator(): Iterator<ByteArray> = iterator { yieldAll(bookInfoFrames(data, mtu)) }
}
