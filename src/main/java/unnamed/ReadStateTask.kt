package unnamed

/** The store's first read (androidx.datastore DataStoreImpl.readState without the lock): its state after initialization. */
class ReadStateTask(private val store: DataStoreImpl) {
    /**
     * performCall's result is cast, so anything but a ChannelJob throws ClassCastException.
     */
    suspend operator fun invoke(): ChannelJob = DataStoreImpl.performCall(store, false) as ChannelJob
}
