@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

/** Channel flow adapter for subscriber callback APIs. */
class Flow(
    private val producer: ActivityConnectCoroutine,
    e: CoroutineContext,
    i: Int,
    i1: BufferOverflow
) : ChannelFlow<Any?>(e, i, i1) {
    private val producerCopy = producer
    override suspend fun collectTo(channel: ProducerScope<Any?>) {
        producer.connect(channel)
        // The channel must already be closed for send when connect returns. Otherwise awaitClose
        // was skipped, so this throws to expose a possible listener leak.
        val closeResult = channel.isClosedForSend
        if (!closeResult) {
            throw IllegalStateException("'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\nOtherwise, a callback/listener may leak in case of external cancellation.\nSee callbackFlow API documentation for the details.")
        }
    }
    /**
     * Copies share the same producer, so each collection registers its own consumer.
     */
    override fun create(e: CoroutineContext, i: Int, i1: BufferOverflow): ChannelFlow<Any?> = Flow(producerCopy, e, i, i1)
    override fun toString(): String = "block[$producer] -> ${super.toString()}"
}
