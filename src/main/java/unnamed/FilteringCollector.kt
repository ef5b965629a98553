/*
 * Passes each value downstream while the predicate returns true. The first false result throws
 * AbortFlowException owned by this collector, which ends collection of the upstream flow.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

class FilteringCollector(
    @JvmField val predicate: suspend (Any?) -> Any?,
    @JvmField val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        var passed = true
        val owner: FilteringCollector
        val element: Any?
        val outcome = predicate(value)
        element = value
        owner = this
        // A predicate result that is not a Boolean fails this cast with ClassCastException.
        if (!(outcome as Boolean)) {
            passed = false
        } else {
            val next = owner.downstream
            next.emit(element)
        }
        if (!passed) {
            throw AbortFlowException(owner)
        }
    }
}
