package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A compiler-merged map of a flow; kind 9 is the store's data flow's: each state to its value, as
 * FlowCollectorAdapter kind 1 maps it.
 */
class MappedFlow(private val kind: Int, private val upstream: Flow<Any?>) : Flow<Any?> {
    /**
     * Each collect wraps its collector afresh, so collections share no state through the adapter.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) = upstream.collect(FlowCollectorAdapter(1, collector))
}
