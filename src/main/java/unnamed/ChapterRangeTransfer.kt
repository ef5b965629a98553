package unnamed

/**
 * The chapter-range transfer that TransferRequest.kt, TransferComplete.kt and SendPayload.kt speak
 * to: a transfer_request with start/end chapter, chunk size and timeout, and its transfer_complete.
 * No engine of it is in the code (nothing calls those functions); this is the shape they use.
 */
interface ChapterRangeTransfer {
    val state: ChapterRangeState
    val totalChunks: Int

    /**
     * A message is a map from field name to value, and values may be null.
     */
    suspend fun sendMessage(message: Map<String, Any?>)
}

interface ChapterRangeState {
    val transferId: String
    val book: NativeTransferBook
    val fullBookRequested: Boolean
    val chapterSelection: Collection<*>
    val compatChunking: Boolean
    val maxChunkBytes: Int
    /**
     * By their names, the timeout parts are in seconds: per kilobyte, base and extra.
     */
    val timeoutPerKbSeconds: Long
    val timeoutBaseSeconds: Long
    val timeoutExtraSeconds: Long
    val startChapter: Int
}
