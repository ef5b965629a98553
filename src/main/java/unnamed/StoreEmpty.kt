package unnamed

/** androidx.datastore Final (internal there): the store is closed. */
class StoreEmpty(val finalException: Throwable) : ChannelJob(Int.MAX_VALUE)
