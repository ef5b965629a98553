package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive

class ChannelTask(private val scope: CryptoRegistry) {
    suspend operator fun invoke() {
        // The shared counter must already be positive; each pass through the loop consumes one
        // unit and the loop ends when it reaches zero.
        check(((scope.parserMap as ActiveCounter).owner as AtomicInteger).get() > 0)

        while (true) {
            (scope.serializers as CoroutineScope).ensureActive()

            val forwarder = scope.registrations as ChannelForwarder
            val channel = scope.parsers as Channel<Any?>

            // Receive the next element from the channel, suspending until one is available.
            val element = channel.receive()
            // Each received element goes to the forwarder before the counter is decremented.
            forwarder(element)
            if (((scope.parserMap as ActiveCounter).owner as AtomicInteger).decrementAndGet() == 0) {
                return
            }
        }
    }
}

/** The write queue's launch lambda, as the compiler-made class was built: the actor and a continuation (unused here). */
fun ChannelTask(scope: CryptoRegistry, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit = { ChannelTask(scope)() }
