package unnamed

import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.IQApp
import com.garmin.android.connectiq.IQDevice

/**
 * Receives what the slot's watch app sends. With an activity, MainActivity relays it (to the
 * native transfer, else to Dart as onDeviceMessage); without one, only the native transfer can
 * take it.
 */
class AppEventListener(private val slot: String) : ConnectIQ.IQApplicationEventListener {
    override fun onMessageReceived(
        device: IQDevice,
        app: IQApp,
        messageData: List<Any?>,
        status: ConnectIQ.IQMessageStatus,
    ) {
        val activity = ConnectIqHolder.activity
        // The activity is read once into a local, so a concurrent clear cannot null it between the
        // check and the call.
        if (activity != null) {
            activity.postDeviceMessage(device, slot, messageData, status)
        } else {
            // Posted to the main thread. Only the first data element is forwarded, and it is null
            // when the list is empty.
            ConnectIqHolder.mainHandler.post {
                WatchTransferBridge.handleNativeMessage(
                    mapOf("deviceId" to device.deviceIdentifier.toString(), "slot" to slot, "data" to messageData.firstOrNull())
                )
            }
        }
    }
}
