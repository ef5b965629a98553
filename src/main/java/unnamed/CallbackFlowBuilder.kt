/*
 * Wraps ActivityConnectCoroutine as a ChannelFlow, the mechanism behind callbackFlow. Each
 * collection runs connect on its own producer channel, and create rebuilds the flow with new
 * context, capacity or overflow settings when operators fuse into it.
 */
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

/** Channel flow adapter for subscriber callback APIs. */
class CallbackFlowBuilder(
    private val producer: ActivityConnectCoroutine,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<Any?>(context, capacity, onBufferOverflow) {
    override suspend fun collectTo(channel: ProducerScope<Any?>) {
        producer.connect(channel)
        // connect should only return after awaitClose, and by then the channel is closed; an open
        // channel means the listener was never unregistered, so this is turned into an error.
        if (!channel.isClosedForSend) {
            throw IllegalStateException("'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\nOtherwise, a callback/listener may leak in case of external cancellation.\nSee callbackFlow API documentation for the details.")
        }
    }
    /**
     * The fused copy keeps the same producer, so it registers the same callback.
     */
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<Any?> =
        CallbackFlowBuilder(producer, context, capacity, onBufferOverflow)
    override fun toString(): String = "block[$producer] -> ${super.toString()}"
}
