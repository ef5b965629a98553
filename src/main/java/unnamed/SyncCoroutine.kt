package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.sync.Mutex as ContinuationState
import kotlinx.coroutines.sync.Mutex as MutexImpl

/** Applies parsers and syncs snapshot. */
class SyncCoroutine(private val dataStore: ReceiverSession, private val source: CryptoRegistry) {
    /** As the compiler-made lambda was built (HostEnvironment): with a continuation, unused here. */
    constructor(dataStore: ReceiverSession, source: CryptoRegistry, completion: Continuation<*>?) : this(dataStore, source)

    suspend fun sync(): Message {
        val mutex: ContinuationState = MutexImpl()
        val initFlag = CollectorMarker()
        val holderB = RefHolder()
        holderB.value = (ReceiverSession.readData(dataStore, true) as Message).value
        val data = DataStoreUpdater(mutex, initFlag, holderB, dataStore)
        val parsers = source.parsers
        if (parsers != null) for (parser in parsers as List<suspend (ConnectIqListener) -> Unit>) parser(data)
        // Cleared so that a later sync runs none of these parsers again.
        source.parsers = null
        // Setting the flag under the mutex means any updater call waiting on the lock sees it and
        // fails rather than writes.
        mutex.lock()
        try {
            initFlag.initialized = true
        } finally {
            mutex.unlock(null)
        }
        val value = holderB.value
        // A null value gets hash 0.
        val hash = value?.hashCode() ?: 0
        val holder = dataStore.versionSource()
        val intValue = holder.currentVersion()
        return Message(value, hash, intValue)
    }
}
