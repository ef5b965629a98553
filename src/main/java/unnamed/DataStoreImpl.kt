package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * androidx.datastore's DataStoreImpl (internal there), with the members its pieces in this package
 * call: an in-memory state, versioned writes and a one-time initialization.
 */
class DataStoreImpl {
    val cache = Cache()
    /**
     * tracker and out are the same Cache object as cache.
     */
    val tracker: Cache get() = cache
    val out: Cache get() = cache
    val initializer = Initializer()
    private val versions = Sequencer()
    private val coordinator = Coordinator(versions)

    /** Where the write queue and the following of updates run. */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * The write queue (androidx.datastore SimpleActor, as CryptoRegistry holds it): the scope, the
     * consumer, the unlimited channel and the number of queued requests. ChannelTask drains it.
     */
    val requests = CryptoRegistry().also {
        // With SupervisorJob in the scope, one failed child does not cancel the scope or the other
        // jobs.
        it.serializers = scope
        it.registrations = ChannelForwarder(this)
        // The channel is unlimited, so queuing a request never suspends the sender.
        it.parsers = Channel<Any?>(Channel.UNLIMITED)
        it.parserMap = ActiveCounter(AtomicInteger(0))
    }

    private val collectorLock = Mutex()
    private var collectors = 0
    private var collectorJob: Job? = null

    fun sequencer(): Sequencer = versions

    /** The coordinator: the lock the initialization runs under and the store's version. */
    fun host(): Coordinator = coordinator

    fun versionSource(): Coordinator = coordinator

    fun currentState(): Cache = cache

    /** Writes value as a new version, and into the cache when updateCache is set. */
    suspend fun persist(value: Any?, updateCache: Boolean): Int {
        // The counter starts at 0 and is incremented first, so the first write gets version 1.
        // Each call takes a new version, even without updateCache.
        val version = versions.nextId.value.incrementAndGet()
        if (updateCache) {
            // A null value hashes as 0.
            cache.record(MessageItem(value, value?.hashCode() ?: 0, version))
        }
        return version
    }

    /** Runs a queued update and answers its caller with the outcome. */
    suspend fun handleRequest(request: QueuedRequest) {
        // runCatching turns any Throwable, cancellation included, into a failed ack instead of
        // throwing into the queue. coroutineScope waits for any children the transform starts.
        request.ack.completeWith(runCatching { coroutineScope { request.transform(this) } })
    }

    /** Reads the current state, initializing first. */
    suspend fun process(input: Any?, requireLock: Boolean): Any? {
        runInitialization(this)
        return cache.currentState()
    }

    /** The cached state and its updates. */
    class Cache {
        /**
         * StoreBug marks a store not yet initialized, and runInitialization replaces it.
         */
        private val state = MutableStateFlow<ChannelJob>(StoreBug)
        val flow: Flow<ChannelJob> get() = state
        val updates: Flow<ChannelJob> get() = state

        fun currentState(): ChannelJob = state.value

        /** currentState, as the write queue names it. */
        fun snapshot(): ChannelJob = currentState()

        fun record(job: ChannelJob) {
            state.value = job
        }

        /** record, as the initialization hands its result over. */
        suspend fun send(job: ChannelJob) = record(job)
    }

    /** The version counter. */
    class Sequencer {
        /**
         * The counter is created on first use.
         */
        val nextId: Lazy<AtomicInteger> = lazy { AtomicInteger(0) }
    }

    /** androidx.datastore SingleProcessCoordinator: a lock and the version of the store. */
    class Coordinator(private val versions: Sequencer) {
        /**
         * Lets only one initialization run at a time.
         */
        private val lock = Mutex()

        /** Runs the initialization under the lock. */
        suspend fun dispatch(env: SyncCoroutine): MessageItem = lock.withLock { env.sync() }

        fun currentVersion(): Int = versions.nextId.value.get()
    }

    /** The one-time initialization. */
    class Initializer {
        val job: Any = InitJob()
    }

    companion object {
        @JvmStatic
        suspend fun performCall(owner: DataStoreImpl, requireLock: Boolean): Any? = owner.process(null, requireLock)

        suspend fun runInitialization(dataStore: DataStoreImpl) {
            val job = dataStore.initializer.job as InitJob
            // Only the first call records a state; later calls keep the cache and only complete
            // the job again.
            if (dataStore.cache.currentState() === StoreBug) {
                // No value, hash 0, at the current version (0 before any write).
                dataStore.cache.record(MessageItem(null, 0, dataStore.versions.nextId.value.get()))
            }
            job.complete()
        }

        suspend fun refreshCache(dataStore: DataStoreImpl, requireLock: Boolean) {
            runInitialization(dataStore)
        }

        /** readData without the write lock, as the initialization calls it. */
        suspend fun dispatch(dataStore: DataStoreImpl, hasWriteFileLock: Boolean): MessageItem = readData(dataStore, hasWriteFileLock)

        /** The stored data: the cached value, or none (null) at the current version. */
        suspend fun readData(dataStore: DataStoreImpl, hasWriteFileLock: Boolean): MessageItem =
            dataStore.cache.currentState() as? MessageItem ?: MessageItem(null, 0, dataStore.host().currentVersion())

        /** A data collector starts: the first one starts following the store's updates. */
        suspend fun onFlowStarted(store: DataStoreImpl) = store.collectorLock.withLock {
            // collectorLock guards collectors and collectorJob, so two starts cannot both launch a
            // job.
            if (++store.collectors == 1) {
                store.collectorJob = store.scope.launch { progressCollectCoroutine(store) }
            }
        }

        /** A data collector ends: the last one stops following the updates. */
        suspend fun onFlowCompleted(store: DataStoreImpl) = store.collectorLock.withLock {
            // The last end cancels and clears the job, so a later first start launches a new one.
            if (--store.collectors == 0) {
                store.collectorJob?.cancel()
                store.collectorJob = null
            }
        }
    }
}
