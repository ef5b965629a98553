package unnamed

/**
 * A native transfer's state, for the notification and for Dart (toMap). totalChunks counts the
 * book's parts and sentChunks the parts the watch acked.
 */
class TransferStatus(
    @JvmField val transferId: String,
    @JvmField val state: String,
    @JvmField val bookId: String,
    @JvmField val title: String,
    @JvmField val deviceName: String,
    @JvmField val totalChunks: Int,
    @JvmField val sentChapters: Int,
    @JvmField val sentChunks: Int,
    @JvmField val failureReason: String,
    @JvmField val savedChapters: List<Int>,
    @JvmField val deviceId: String? = null,
    @JvmField val percent: Int = if (totalChunks > 0) sentChunks * 100 / totalChunks else 0,
) {
    /** A transfer that did not run (watch busy, or a failed launch): failed, with the progress known so far. */
    constructor(
        sentChunks: Int,
        totalChunks: Int,
        transferId: String,
        deviceId: String?,
        deviceName: String,
        title: String,
        percent: Int,
        failureReason: String,
    ) : this(transferId, "failed", "", title, deviceName, totalChunks, 0, sentChunks, failureReason, emptyList(), deviceId, percent)

    /**
     * Keys keep insertion order, and savedChapters goes out as savedChapterIndices. percent is the
     * stored value, which defaults to sentChunks * 100 / totalChunks truncated, so 3 of 8 gives
     * 37, and 0 when totalChunks is 0.
     */
    fun toMap(): Map<String, Any?> = linkedMapOf(
        "transferId" to transferId,
        "state" to state,
        "bookId" to bookId,
        "title" to title,
        "deviceId" to deviceId,
        "deviceName" to deviceName,
        "totalChunks" to totalChunks,
        "sentChunks" to sentChunks,
        "sentChapters" to sentChapters,
        "percent" to percent,
        "failureReason" to failureReason,
        "savedChapterIndices" to savedChapters,
    )
}

/** How a transfer ended: success, and the final status. */
class TransferResult(@JvmField val success: Boolean, @JvmField val details: TransferStatus)

/** Told of every state a transfer goes through. */
fun interface TransferListener {
    /**
     * TransferServiceListener forwards each status it receives to the foreground service.
     */
    fun onStateChanged(status: TransferStatus)
}
