/*
 * Puts a QueuedRequest holding the block, its result deferred, a tracker snapshot and the caller's
 * context on the requests inbox, then suspends until that deferred completes. ChannelTask is
 * launched only when the pending count was zero.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch

suspend fun DataStoreImpl.collectChannel(
        scope: CoroutineScope,
        block: suspend CoroutineScope.() -> Unit
    ): Any? {
    val deferred = CompletableDeferred<Any?>()
    val request = QueuedRequest(block, deferred, tracker.snapshot(), scope.coroutineContext)
    val channel = requests
    val elementResult = channel.inbox.trySend(request)
    if (elementResult.isClosed) {
        // A closed inbox rethrows its close cause, or ClosedSendChannelException when it closed
        // without one.
        throw elementResult.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
    }
    check(elementResult.isSuccess)
    // Only the first pending request starts the worker that drains the queue.
    if (channel.pendingCount.value.getAndIncrement() == 0) {
        channel.scope.launch(block = ChannelTask(channel, null))
    }

    return deferred.await()
}
