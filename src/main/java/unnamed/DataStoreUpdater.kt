/*
 * Lets init tasks change the starting value. Each updateData call takes the mutex, applies the
 * transform to the held value, and persists and stores the result only when it differs. Once the
 * owner sets initFlag under the same mutex, further calls throw IllegalStateException.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

/** Updates the held value under the lock while initialization is still running. */
class DataStoreUpdater(
    val mutex: Mutex,
    val initFlag: Ref.BooleanRef,
    val valueHolder: RefHolder,
    val dataStore: DataStoreImpl
) : InitializerApi {
    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        mutex.lock()
        try {
            if (initFlag.element) {
                throw IllegalStateException("InitializerApi.updateData should not be called after initialization is complete.")
            } else {
                val current = valueHolder.value
                val next = transform(current)
                // The comparison uses equality, so a transform that returns an equal value writes
                // nothing.
                if (next != valueHolder.value) {
                    dataStore.persist(next, false)
                    valueHolder.value = next
                }
                return valueHolder.value
            }
        } finally {
            mutex.unlock(null)
        }
    }
}
