package unnamed

/**
 * Suspend lambda that runs the migrations in listeners through the initializer it is given
 * (androidx.datastore DataMigrationInitializer.getInitializer).
 */
class ListDispatchJob(
    @JvmField val listeners: List<*>,
) : suspend (ConnectIqListener) -> Unit {
    override suspend fun invoke(listener: ConnectIqListener) {
        val target = listener
        ListenerDispatcher.dispatch(listeners, target)
    }
}
