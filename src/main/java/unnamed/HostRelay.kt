package unnamed

/** DataStoreImpl, as its one-time initialization (CryptoRegistry.processInbound) names it. */
typealias HostRelay = ReceiverSession

/** DataStoreImpl.InitDataStore's initialization lambda (SyncCoroutine), as processInbound builds it. */
typealias HostEnvironment = SyncCoroutine
