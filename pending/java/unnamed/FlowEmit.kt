package unnamed

import kotlinx.coroutines.channels.ProducerScope

suspend fun flowEmitSuspend(producerScope: ProducerScope<Any?>, channelFlow: n5) {
    // Runs the flow's block against the producer scope, emitting into its channel.
    channelFlow.a(producerScope)
}
