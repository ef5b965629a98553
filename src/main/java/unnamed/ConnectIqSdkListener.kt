/*
 * Receives Connect IQ SDK lifecycle callbacks and mirrors them into MainActivity's fields and the
 * shared ConnectIqHolder. An init error clears readiness and registered event devices, then
 * reports a string code. Ready publishes the activity's ConnectIQ instance, registers device
 * events, then completes pending init, in that order. Shutdown clears both activity and holder
 * state.
 */
package unnamed

import com.garmin.android.connectiq.ConnectIQ
import com.aldalin.wristtale.MainActivity

class ConnectIqSdkListener(val activity: MainActivity) : ConnectIQ.ConnectIQListener {

    override fun onInitializeError(status: ConnectIQ.IQSdkErrorStatus) {
        println("Garmin SDK Init Error: $status")
        activity.isSdkReady = false
        activity.sdkInitError = status
        activity.registeredEventDeviceIds.clear()
        // Any status other than the three listed maps to "UNKNOWN_ERROR".
        val errorCode = when (status) {
            ConnectIQ.IQSdkErrorStatus.GCM_NOT_INSTALLED -> "GCM_NOT_INSTALLED"
            ConnectIQ.IQSdkErrorStatus.GCM_UPGRADE_NEEDED -> "GCM_UPGRADE_NEEDED"
            ConnectIQ.IQSdkErrorStatus.SERVICE_ERROR -> "SERVICE_ERROR"
            else -> "UNKNOWN_ERROR"
        }
        activity.finishPendingInitFailure(errorCode, "SDK initialization failed: $status")
    }

    override fun onSdkReady() {
        println("Garmin SDK Ready")
        activity.isSdkReady = true
        activity.sdkInitError = null
        val connectIQ = activity.connectIQ
        ConnectIqHolder.connectIQ = connectIQ
        // This method sets the holder's sdkReady to false when the activity's instance is null,
        // and never sets it to true.
        if (connectIQ == null) {
            ConnectIqHolder.sdkReady = false
            ConnectIqHolder.registeredDeviceIds.clear()
        }
        activity.ensureDeviceEventsRegistered("onSdkReady")
        activity.finishPendingInitSuccess("onSdkReady")
    }

    override fun onSdkShutDown() {
        println("Garmin SDK Shutdown")
        activity.isSdkReady = false
        activity.registeredEventDeviceIds.clear()
        ConnectIqHolder.connectIQ = null
        ConnectIqHolder.sdkReady = false
        ConnectIqHolder.registeredDeviceIds.clear()
    }
}
