package unnamed

/** DataStoreImpl, as its update collector names it. */
typealias ProgressController = ReceiverSession
