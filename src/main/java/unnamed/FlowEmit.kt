/*
 * Collects a ChannelFlow's upstream into a producer scope; bufferedFlowCollectSuspend runs it as
 * the producer coroutine's body.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

suspend fun flowEmitSuspend(producerScope: ProducerScope<Any?>, channelFlow: ChannelFlow<Any?>) {
    channelFlow.collectTo(producerScope)
}
