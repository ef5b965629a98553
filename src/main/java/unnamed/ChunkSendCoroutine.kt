package unnamed

import java.nio.ByteBuffer
import kotlin.coroutines.Continuation

private suspend fun SequenceScope<ByteArray>.yieldPayloadFrames(
    mtu: Int,
    offset: Int,
    source: BookTransfer
) {
    val content = source.body
    require(mtu >= 23 && offset in 0..content.size)
    // Eight bytes are reserved per packet, so e.g. an MTU of 23 gives 15 payload bytes; the result
    // stays between 1 and 200.
    val chunkSize = (mtu - 8).coerceIn(1, 200)
    var written = offset
    while (written < content.size) {
        val count = minOf(chunkSize, content.size - written)
        val prefix: ByteArray = byteArrayOf(2)
        // Big-endian four-byte offset, so the receiver can place each chunk even past 255 bytes.
        val position: ByteArray = ByteBuffer.allocate(4).putInt(written).array()
        val copy: ByteArray = content.copyOfRange(written, written + count)
        val packet = prefix + position + copy
        yield(packet)
        written += count
    }
}

/** The sequence of the payload frames from offset on, as BleTransport iterates it. */
class PayloadFrames(
    private val mtu: Int,
    private val offset: Int,
    private val source: BookTransfer,
    // The compiled coroutine block took its continuation here; a sequence starts its own.
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : Sequence<ByteArray> {
    override fun iterator(): Iterator<ByteArray> = iterator { yieldPayloadFrames(mtu, offset, source) }
}
