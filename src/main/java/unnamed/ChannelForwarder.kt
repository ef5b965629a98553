package unnamed

/**
 * Hands the request straight to handleRequest with no queueing.
 */
suspend fun DataStoreImpl.forwardRequest(request: QueuedRequest) {
        handleRequest(request)
    }

/** The write queue's consumer (androidx.datastore DataStoreImpl's SimpleActor lambda): each message goes to forwardRequest. */
class ChannelForwarder(private val store: DataStoreImpl) : suspend (Any?) -> Unit {
    override suspend fun invoke(message: Any?) = store.forwardRequest(message as QueuedRequest)
}
