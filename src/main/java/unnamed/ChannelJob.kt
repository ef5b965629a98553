package unnamed

/** androidx.datastore State (internal there): the cached state of a data store. */
sealed class ChannelJob(val version: Int)
