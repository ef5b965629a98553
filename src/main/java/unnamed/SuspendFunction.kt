/*
 * Ignores the collector it receives and only starts the data store's initialization.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** Runs the data store's initialization. */
class SuspendFunction(private val dataStore: DataStoreImpl) {
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        DataStoreImpl.runInitialization(dataStore)
    }
}
