package unnamed

import unnamed.BookTransfer as PacketSource

private suspend fun SequenceScope<ByteArray>.chunkWriteCoroutine(
    mtu: Int,
    offset: Int,
    source: PacketSource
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
        val usage: ByteArray = byteArrayOf(1, written.toByte())
        val copy: ByteArray = content.copyOfRange(written, written + count)
        val packet = usage.plus(
            copy,
        )
        yield(packet)
        written += count
    }
}

/** The header frames from offset on, for BleTransport. */
fun headerFrames(mtu: Int, offset: Int, source: PacketSource): Iterator<ByteArray> =
    iterator { chunkWriteCoroutine(mtu, offset, source) }
