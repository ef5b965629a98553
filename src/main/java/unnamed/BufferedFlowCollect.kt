/*
 * Runs a ChannelFlow's upstream in a producer coroutine that fills a channel, and passes that
 * channel's elements on to the collector. The channel takes the flow's capacity and overflow
 * policy. The producer's context merges the caller's scope with the flow's own context, and its
 * body hands off to flowEmitSuspend.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.newCoroutineContext

suspend fun bufferedFlowCollectSuspend(scope: CoroutineScope, collector: FlowCollector<Any?>, channelFlow: ChannelFlow<Any?>) {
    val capacity = channelFlow.capacity
    // -3 (no explicit buffer) falls back to the default buffered capacity (-2).
    val produceCapacity = if (capacity == -3) -2 else capacity
    val block: suspend (ProducerScope<Any?>) -> Unit = { producerScope -> flowEmitSuspend(producerScope, channelFlow) }
    val channel = Channel<Any?>(produceCapacity, channelFlow.onBufferOverflow)
    val context = scope.newCoroutineContext(channelFlow.context)
    val producer = ProducerCoroutine(context, channel)
    // ATOMIC start means the producer cannot be cancelled before its body begins running.
    producer.start(CoroutineStart.ATOMIC, producer, block)
    // Suspends until the producer's channel is closed and drained.
    collector.emitAll(producer)
}
