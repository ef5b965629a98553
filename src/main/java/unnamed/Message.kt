package unnamed

/** androidx.datastore Data, as the write path names it. */
typealias Message = MessageItem
