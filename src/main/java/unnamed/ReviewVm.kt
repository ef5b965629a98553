package unnamed

/** DataStoreImpl, as the data flow's pieces name it. */
typealias ReviewVm = ReceiverSession
