/*
 * Bridges window layout callbacks into a producer channel: connect registers a consumer that
 * forwards each WindowLayoutInfo with trySend. It then suspends in awaitClose until the channel
 * closes, and at that point unregisters the same consumer.
 */
package unnamed

import android.app.Activity
import androidx.core.util.Consumer
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/** Converts activity consumer callbacks into channel events. */
class ActivityConnectCoroutine(private val providerHolder: WindowBackend, private val activity: Activity) {
    suspend fun connect(channel: ProducerScope<Any?>) {
        val consumer = Consumer<WindowLayoutInfo> { channel.trySend(it) }
        val provider = providerHolder
        val listener = ConfigSource.INSTANCE
        provider.registerLayoutChangeCallback(activity, listener, consumer)
        // Unregistering needs the very consumer instance that was registered, so the lambda
        // captures it.
        val producer = { provider.unregisterLayoutChangeCallback(consumer) }
        channel.awaitClose(producer)
    }
}
