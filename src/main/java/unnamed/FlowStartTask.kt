package unnamed

/** The store's data flow's onStart lambda (androidx.datastore DataStoreImpl.data): counts the collector in. */
class FlowStartTask(private val store: ReviewVm) {
    suspend operator fun invoke() = ReviewVm.onFlowStarted(store)
}
