package unnamed

import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.IQDevice
import kotlinx.coroutines.CoroutineScope

/** Hands one message to the SDK for the target's watch app; the send status is only logged. */
class SendBlock(
    private val connectIq: ConnectIQ,
    private val device: IQDevice,
    private val target: String,
    private val message: Map<String, Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The status arrives later in the callback and is only printed; invoke does not wait for
        // it.
        connectIq.sendMessage(device, ConnectIqHolder.appFor(target), message) { _, _, status ->
            println("[WT-SYNC][Runtime] send status: slot=$target, type=${message["type"]}, status=$status")
        }
    }
}
