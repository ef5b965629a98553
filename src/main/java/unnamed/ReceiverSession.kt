package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * androidx.datastore's DataStoreImpl (internal there), with the members its pieces in this package
 * call: an in-memory state, versioned writes and a one-time initialization.
 */
class ReceiverSession {
    val cache = Cache()
    val tracker: Cache get() = cache
    val initializer = Initializer()
    private val versions = Sequencer()

    fun sequencer(): Sequencer = versions

    fun currentState(): Cache = cache

    /** Writes value as a new version, and into the cache when updateCache is set. */
    suspend fun persist(value: Any?, updateCache: Boolean): Int {
        val version = versions.nextId.value.incrementAndGet()
        if (updateCache) {
            cache.record(MessageItem(value, value?.hashCode() ?: 0, version))
        }
        return version
    }

    /** Runs a queued update and answers its caller with the outcome. */
    suspend fun handleRequest(request: QueuedRequest) {
        request.ack.completeWith(runCatching { coroutineScope { request.transform(this) } })
    }

    /** Reads the current state, initializing first. */
    suspend fun process(input: Any?, requireLock: Boolean): Any? {
        runInitialization(this)
        return cache.currentState()
    }

    /** The cached state and its updates. */
    class Cache {
        private val state = MutableStateFlow<ChannelJob>(StoreBug)
        val flow: Flow<ChannelJob> get() = state
        val updates: Flow<ChannelJob> get() = state

        fun currentState(): ChannelJob = state.value

        fun record(job: ChannelJob) {
            state.value = job
        }
    }

    /** The version counter. */
    class Sequencer {
        val nextId: Lazy<AtomicInteger> = lazy { AtomicInteger(0) }
    }

    /** The one-time initialization. */
    class Initializer {
        val job: Any = InitJob()
    }

    companion object {
        @JvmStatic
        suspend fun performCall(owner: ReceiverSession, requireLock: Boolean): Any? = owner.process(null, requireLock)

        suspend fun runInitialization(dataStore: ReceiverSession) {
            val job = dataStore.initializer.job as InitJob
            if (dataStore.cache.currentState() === StoreBug) {
                dataStore.cache.record(MessageItem(null, 0, dataStore.versions.nextId.value.get()))
            }
            job.complete()
        }

        suspend fun refreshCache(dataStore: ReceiverSession, requireLock: Boolean) {
            runInitialization(dataStore)
        }
    }
}
