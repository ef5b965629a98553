package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

/**
 * A compiler-merged flow operator, as the store's data flow (StoreFlowCollector) chains it; the kind
 * picks it: 8 is onStart (action a, flow b), 9 dropWhile and 10 takeWhile (flow a, predicate b).
 */
class FlowOperator(private val a: Any, private val b: Any, private val kind: Int, unusedFlag: Boolean) : Flow<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val flow = when (kind) {
            8 -> (b as Flow<Any?>).onStart { (a as FlowStartTask)() }
            9 -> (a as Flow<Any?>).dropWhile(b as suspend (Any?) -> Boolean)
            else -> (a as Flow<Any?>).takeWhile(b as suspend (Any?) -> Boolean)
        }
        flow.collect(collector)
    }
}
