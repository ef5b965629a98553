/*
 * Forwards each invoked value straight to the wrapped flow collector's emit.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class FlowEmitter(private val collector: FlowCollector<Any?>) {
    suspend operator fun invoke(value: Any?) {
        collector.emit(value)
    }
}
