package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend lambda that awaits the block as a CompletableResult and returns its value.
 */
class SuspendBlockCall(
    @JvmField val block: CompletableDeferred<*>,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val awaited = block.await()
        return awaited
    }
}
