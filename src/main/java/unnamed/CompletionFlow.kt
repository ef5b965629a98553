package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onCompletion

/** The store's data flow with its onCompletion action (androidx.datastore DataStoreImpl.data). */
class CompletionFlow(private val upstream: Flow<Any?>, private val action: StoreReadContinuation) : Flow<Any?> {
    /**
     * The action runs when upstream ends, fails or is cancelled; it gets the cause, or null on a
     * normal end.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) =
        upstream.onCompletion { action.invokeTransform(this, it) }.collect(collector)
}
