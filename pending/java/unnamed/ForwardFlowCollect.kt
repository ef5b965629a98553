package unnamed

import kotlinx.coroutines.flow.FlowCollector

suspend fun forwardFlowCollectSuspend(operator: p5, collector: FlowCollector<Any?>) {
    // Forwards every value from the upstream flow straight to this collector.
    operator.d.collect(collector)
}
