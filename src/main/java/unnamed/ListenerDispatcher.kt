package unnamed

/** androidx.datastore DataMigrationInitializer.runMigrations (private there). */
object ListenerDispatcher {
    /** Migrates the data through every migration, then cleans each one up. */
    suspend fun dispatch(migrations: List<*>, api: InitializerApi) {
        val cleanUps = ArrayList<SuspendStub>()
        // Cleanups gathered during the update run only after the update has returned.
        api.updateData(ListCollectLoop(migrations, cleanUps))
        var failure: Throwable? = null
        for (cleanUp in cleanUps) {
            try {
                cleanUp()
            } catch (e: Throwable) {
                // Every cleanup runs even after one fails; the first failure is thrown and later
                // ones are attached as suppressed.
                failure?.addSuppressed(e) ?: run { failure = e }
            }
        }
        failure?.let { throw it }
    }
}
