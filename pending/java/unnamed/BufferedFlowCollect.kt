package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

suspend fun bufferedFlowCollectSuspend(scope: CoroutineScope, collector: FlowCollector<Any?>, channelFlow: n5) {
    val capacity = channelFlow.b
    // -3 (no explicit buffer) falls back to the default buffered capacity (-2).
    val produceCapacity = if (capacity == -3) -2 else capacity
    val block: suspend (ProducerScope<Any?>) -> Unit = { producerScope -> flowEmitSuspend(producerScope, channelFlow) }
    val channel = Zf.a(produceCapacity, channelFlow.c, 4)
    val context = du.z(scope, channelFlow.a)
    val producer = Hn(context, channel)
    // The producer runs the block in its own coroutine, feeding the channel the collector drains.
    producer.W(3, producer, block)
    // The collector consumes everything the producer emits before this returns.
    q8.q(collector, producer, true)
}
