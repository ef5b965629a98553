package unnamed

/**
 * Suspend lambda that runs the migrations through the initializer it is given
 * (androidx.datastore DataMigrationInitializer.getInitializer).
 */
class ListDispatchJob(
    @JvmField val migrations: List<*>,
) : suspend (InitializerApi) -> Unit {
    override suspend fun invoke(api: InitializerApi) {
        ListenerDispatcher.dispatch(migrations, api)
    }
}
