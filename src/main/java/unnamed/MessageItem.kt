package unnamed

/** androidx.datastore Data (internal there): a value read or written, with its hash and version. */
class MessageItem(val value: Any?, val hashCode: Int, version: Int) : ChannelJob(version)
