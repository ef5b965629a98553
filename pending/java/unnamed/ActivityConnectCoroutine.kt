package unnamed

import android.app.Activity

/** Converts activity consumer callbacks into channel events. */
class ActivityConnectCoroutine(private val providerHolder: ChannelOwner, private val activity: Activity) {
    suspend fun connect(channel: CallbackScope) {
        val consumer = Consumer(1, channel)
        val provider = providerHolder.provider
        val listener = CallbackExecutor()
        provider.register(activity, listener, consumer)
        val producer = UnregisterAction(providerHolder, 1, consumer)
        // Suspends until the channel closes, then the unregister action removes the consumer
        // registered above.
        CoroutineBuilders.awaitClose(channel, producer)
    }
}
