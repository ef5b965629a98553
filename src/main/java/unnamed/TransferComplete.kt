/*
 * Sends the message marking a chapter-range transfer finished, with the transfer id, book id and
 * start chapter from the state and the caller's end chapter.
 */
package unnamed

suspend fun sendTransferCompleteSuspend(transfer: ChapterRangeTransfer, endChapter: Int) {
    val state = transfer.state
    transfer.sendMessage(
        mapOf(
            "type" to "transfer_complete",
            "transferId" to state.transferId,
            "bookId" to state.book.id,
            "startChapter" to state.startChapter,
            "endChapter" to endChapter
        )
    )
}
