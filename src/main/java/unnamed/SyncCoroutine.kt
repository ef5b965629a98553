package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

/** Runs the store's init tasks and syncs the snapshot. */
class SyncCoroutine(private val dataStore: DataStoreImpl, private val source: CryptoRegistry) {
    /** As the compiler-made lambda was built (SyncCoroutine): with a continuation, unused here. */
    constructor(dataStore: DataStoreImpl, source: CryptoRegistry, completion: Continuation<*>?) : this(dataStore, source)

    suspend fun sync(): MessageItem {
        val mutex: Mutex = Mutex()
        val initFlag = Ref.BooleanRef()
        val current = RefHolder()
        current.value = (DataStoreImpl.readData(dataStore, true) as MessageItem).value
        val data = DataStoreUpdater(mutex, initFlag, current, dataStore)
        val initTasks = source.parsers
        if (initTasks != null) for (initTask in initTasks as List<suspend (InitializerApi) -> Unit>) initTask(data)
        // Cleared so that a later sync runs none of these init tasks again.
        source.parsers = null
        // Setting the flag under the mutex means any updater call waiting on the lock sees it and
        // fails rather than writes.
        mutex.lock()
        try {
            initFlag.element = true
        } finally {
            mutex.unlock(null)
        }
        val value = current.value
        // A null value gets hash 0.
        val hash = value?.hashCode() ?: 0
        val holder = dataStore.versionSource()
        val intValue = holder.currentVersion()
        return MessageItem(value, hash, intValue)
    }
}
