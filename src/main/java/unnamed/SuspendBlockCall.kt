package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend lambda that awaits the CompletableDeferred and returns its value.
 */
class SuspendBlockCall(
    @JvmField val deferred: CompletableDeferred<*>,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return deferred.await()
    }
}
