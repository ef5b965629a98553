package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * The compiler-made collector of kotlinx's dropWhile operator: values are dropped while the
 * predicate holds; from the first that fails it (marked in matched), every value is emitted.
 */
class StatefulCollector(
    @JvmField val matched: Ref.BooleanRef,
    @JvmField val downstream: FlowCollector<Any?>,
    @JvmField val predicate: suspend (Any?) -> Boolean
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Once matched is set, the predicate is never called again.
        if (matched.element) {
            downstream.emit(value)
        } else if (!predicate(value)) {
            // Set before emitting, so the value that failed the predicate is emitted too.
            matched.element = true
            downstream.emit(value)
        }
    }
}
