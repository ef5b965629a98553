package unnamed

/** The store's first read (androidx.datastore DataStoreImpl.readState without the lock): its state after initialization. */
class ReadStateTask(private val store: ReviewVm) {
    suspend operator fun invoke(): ChannelJob = ReviewVm.performCall(store, false) as ChannelJob
}
