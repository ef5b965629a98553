package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/** androidx.datastore Message.Update (internal there): a queued update and its caller's answer. */
class QueuedRequest(
    val transform: suspend CoroutineScope.() -> Unit,
    val ack: CompletableDeferred<Any?>,
    val lastState: Any?,
    val callerContext: CoroutineContext,
)
