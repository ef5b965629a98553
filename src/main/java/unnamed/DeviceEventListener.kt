package unnamed

import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.IQDevice

/** Logs a watch's status changes. */
class DeviceEventListener : ConnectIQ.IQDeviceEventListener {
    override fun onDeviceStatusChanged(device: IQDevice, status: IQDevice.IQDeviceStatus) {
        // Only logs; the status is not stored or acted on here.
        println("[WT-SYNC][Runtime] device ${device.friendlyName} status=$status")
    }
}
