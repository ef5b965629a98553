package unnamed

import kotlinx.coroutines.CompletableDeferred

/** androidx.datastore RunOnce (internal there): awaits a one-time initialization. */
class InitJob {
    private val done = CompletableDeferred<Unit>()

    suspend fun await() = done.await()

    fun complete() {
        done.complete(Unit)
    }
}
