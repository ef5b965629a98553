package unnamed

/** androidx.datastore DataMigrationInitializer.runMigrations (private there). */
object ListenerDispatcher {
    /** Migrates the data through every migration in listeners, then cleans each one up. */
    suspend fun dispatch(listeners: List<*>, target: ConnectIqListener) {
        val cleanUps = ArrayList<SuspendStub>()
        target.updateData(ListCollectLoop(listeners, cleanUps))
        var failure: Throwable? = null
        for (cleanUp in cleanUps) {
            try {
                cleanUp()
            } catch (e: Throwable) {
                failure?.addSuppressed(e) ?: run { failure = e }
            }
        }
        failure?.let { throw it }
    }
}
