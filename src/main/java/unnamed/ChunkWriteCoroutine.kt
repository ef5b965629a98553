package unnamed

import kotlin.coroutines.Continuation

private suspend fun SequenceScope<ByteArray>.yieldHeaderFrames(
    mtu: Int,
    offset: Int,
    source: BookTransfer
) {
    val content = source.header
    require(mtu >= 23 && offset in 0..content.size)
    // Five bytes are reserved per packet; e.g. an MTU of 23 gives 18 payload bytes, capped at 200.
    val chunkSize = (mtu - 5).coerceIn(1, 200)
    var written = offset
    while (written < content.size) {
        val count = minOf(chunkSize, content.size - written)
        // The offset is truncated to one byte, so positions wrap every 256 bytes; e.g. offset 300
        // is sent as 44.
        val prefix: ByteArray = byteArrayOf(1, written.toByte())
        val copy: ByteArray = content.copyOfRange(written, written + count)
        val packet = prefix.plus(
            copy,
        )
        yield(packet)
        written += count
    }
}

/** The sequence of the header frames from offset on, as BleTransport iterates it. */
class HeaderFrames(
    private val mtu: Int,
    private val offset: Int,
    private val source: BookTransfer,
    // The compiled coroutine block took its continuation here; a sequence starts its own.
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : Sequence<ByteArray> {
    override fun iterator(): Iterator<ByteArray> = iterator { yieldHeaderFrames(mtu, offset, source) }
}
