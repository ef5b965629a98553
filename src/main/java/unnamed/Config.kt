package unnamed

/**
 * One native transfer, as TransferConfigParser reads it from the config file: the watch app
 * (slot "reader" or "notes"), the watch, the book and its chapters, and the ack timing.
 */
class Config(
    @JvmField val transferId: String,
    @JvmField val slot: String,
    @JvmField val deviceId: String,
    @JvmField val deviceName: String,
    @JvmField val book: NativeTransferBook,
    @JvmField val chapters: List<TransferChapter>,
    @JvmField val chapterCount: Int,
    @JvmField val ackTimeoutSeconds: Int,
    @JvmField val secondsPerKilobyte: Int,
    @JvmField val maxChunkAttempts: Int,
    @JvmField val maxChunkBytes: Int,
    @JvmField val singleChunk: Boolean,
)

/** A chapter of the book: its index in the book, its title and its text. */
class TransferChapter(
    @JvmField val index: Int,
    @JvmField val title: String,
    @JvmField val content: String,
)
