package unnamed

import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.IQDevice
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * Asks the SDK to open the target's watch app; the watch's answer completes the status. A failed
 * request completes it with null.
 */
class OpenAppBlock(
    private val connectIq: ConnectIQ,
    private val device: IQDevice,
    private val target: String,
    private val status: CompletableDeferred<ConnectIQ.IQOpenApplicationStatus?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Only the status from the watch's reply is kept.
            connectIq.openApplication(device, ConnectIqHolder.appFor(target)) { _, _, s -> status.complete(s) }
        } catch (e: Exception) {
            println("[WT-SYNC][Runtime] openApplication failed: ${e.message}")
            // A throwing request completes with null so that the waiter is not left suspended.
            status.complete(null)
        }
    }
}
