package unnamed

import com.garmin.android.connectiq.ConnectIQ
import kotlinx.coroutines.CompletableDeferred

/**
 * ConnectIqHolder's SDK listener: completes the init wait with true when the SDK is ready and
 * with false when it fails; a failure or shutdown clears the registered devices.
 */
class InitializeListener(private val ready: CompletableDeferred<Boolean>) : ConnectIQ.ConnectIQListener {
    override fun onSdkReady() {
        ready.complete(true)
    }

    override fun onInitializeError(status: ConnectIQ.IQSdkErrorStatus) {
        println("[WT-SYNC][Runtime] SDK initialize error: $status")
        ConnectIqHolder.sdkReady = false
        ConnectIqHolder.registeredDeviceIds.clear()
        ready.complete(false)
    }

    override fun onSdkShutDown() {
        ConnectIqHolder.sdkReady = false
        ConnectIqHolder.registeredDeviceIds.clear()
    }
}
