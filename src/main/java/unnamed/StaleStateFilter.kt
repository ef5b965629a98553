package unnamed

/**
 * The store's data flow's dropWhile lambda (androidx.datastore DataStoreImpl.data): skips the data
 * the first read already emitted, that is data no newer than it.
 */
class StaleStateFilter(private val first: ChannelJob) : suspend (Any?) -> Boolean {
    /**
     * States other than MessageItem are never dropped. If the first read has version 3, states up
     * to version 3 are skipped.
     */
    override suspend fun invoke(state: Any?): Boolean = state is MessageItem && state.version <= first.version
}
