package unnamed

/** androidx.datastore ReadException (internal there): the last read failed. */
class StoreFailure(val exception: Throwable, version: Int) : ChannelJob(version)
