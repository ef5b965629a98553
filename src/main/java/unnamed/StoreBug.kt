package unnamed

/** androidx.datastore UnInitialized (internal there): nothing read yet. */
object StoreBug : ChannelJob(-1)
