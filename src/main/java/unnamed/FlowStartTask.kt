package unnamed

/** The store's data flow's onStart lambda (androidx.datastore DataStoreImpl.data): counts the collector in. */
class FlowStartTask(private val store: DataStoreImpl) {
    suspend operator fun invoke() = DataStoreImpl.onFlowStarted(store)
}
