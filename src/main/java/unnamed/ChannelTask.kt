package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class ChannelTask(private val actor: CryptoRegistry) {
    suspend operator fun invoke() {
        // The shared counter must already be positive; each pass through the loop consumes one
        // unit and the loop ends when it reaches zero.
        check(actor.pendingCount.value.get() > 0)

        while (true) {
            actor.scope.ensureActive()

            val forwarder = actor.registrations as ChannelForwarder

            // Receive the next element from the channel, suspending until one is available.
            val element = actor.inbox.receive()
            // Each received element goes to the forwarder before the counter is decremented.
            forwarder(element)
            if (actor.pendingCount.value.decrementAndGet() == 0) {
                return
            }
        }
    }
}

/** The write queue's launch lambda, as the compiler-made class was built: the actor and a continuation (unused here). */
fun ChannelTask(actor: CryptoRegistry, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit = { ChannelTask(actor)() }
