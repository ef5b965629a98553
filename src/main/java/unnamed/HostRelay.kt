package unnamed

/** DataStoreImpl, as its one-time initialization (CryptoRegistry.processInbound) names it. */
typealias HostRelay = ReceiverSession
