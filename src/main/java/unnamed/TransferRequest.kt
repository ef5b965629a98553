/*
 * Sends the transfer_request message that opens a chapter-range transfer. It describes the book,
 * the chunk count, the chapter range, the largest chunk size and a per-chunk timeout taken from
 * the state's timeout settings.
 */
package unnamed

import kotlin.math.ceil

suspend fun sendTransferRequestSuspend(transfer: ChapterRangeTransfer, title: String, endChapter: Int) {
    val state = transfer.state
    val book = state.book
    // Partial when the full book was not requested or fewer chapters are selected than the book
    // has; for example, 10 selected of 12 gives true.
    val isPartialTransfer = !state.fullBookRequested || state.chapterSelection.count() < state.book.totalChapters
    // Compat chunking fixes the chunk size at 5120 bytes, whatever state.maxChunkBytes holds.
    val maxChunkBytes = if (state.compatChunking) 5120 else state.maxChunkBytes
    // Timeout grows with the chunk size in KB and never drops below 60 seconds.
    val chunkKb = ceil((if (state.compatChunking) 5120 else state.maxChunkBytes) / 1024.0).toLong()
    val perChunkSeconds = state.timeoutPerKbSeconds * chunkKb
    // With compat chunking, chunkKb is 5; base 20, 2 per KB and 5 extra give 20 + 10 + 5 = 35,
    // which the next line raises to 60.
    val timeoutSeconds = (state.timeoutBaseSeconds + perChunkSeconds) * 1000L / 1000L + state.timeoutExtraSeconds
    val chunkTimeoutSeconds = if (timeoutSeconds < 60L) 60L else timeoutSeconds
    transfer.sendMessage(
        mapOf(
            "type" to "transfer_request",
            "transferId" to state.transferId,
            "bookId" to book.id,
            "title" to title,
            "totalChapters" to book.totalChapters,
            "totalChunks" to transfer.totalChunks,
            "startChapter" to state.startChapter,
            "endChapter" to endChapter,
            "isPartialTransfer" to isPartialTransfer,
            "maxChunkBytes" to maxChunkBytes,
            "chunkTimeoutSeconds" to chunkTimeoutSeconds
        )
    )
}
