package unnamed

/**
 * androidx.datastore InitializerApi (internal there): updates the data while the store
 * initializes; DataStoreUpdater is the store's one.
 */
interface InitializerApi {
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any?
}
