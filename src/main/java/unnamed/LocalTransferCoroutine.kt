package unnamed

import android.view.WindowManager
import com.aldalin.wristtale.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.PairingException as AuthException
import unnamed.TrustException as MissingDeviceException
import unnamed.UnsupportedWatchException as ServiceMissingException

/**
 * Runs the transfer off the main thread and maps each failure type to its own error code, so the
 * caller can tell update, trust, storage and pairing problems apart.
 */
suspend fun localTransferCoroutine(
    controller: BleErrorCallback,
    activity: MainActivity
) {
    try {
        val success = withContext(Dispatchers.IO) {
            (BookTransferTask(controller, null, activity) as suspend CoroutineScope.() -> Any?)(this)
        }
        // The cast throws if the task returns something other than a map; that is reported as
        // LOCAL_TRANSFER_FAILED.
        controller.success(success as Map<*, *>)
    } catch (error: ServiceMissingException) {
        controller.error(
            "LOCAL_BLE_UPDATE_REQUIRED",
            error.message ?: "Update both apps for authenticated BLE save confirmation"
        )
    } catch (error: VersionMismatchException) {
        controller.error(
            "LOCAL_WIFI_UPDATE_REQUIRED",
            error.message ?: "Update both apps for encrypted Wi-Fi transfer"
        )
    } catch (_: MissingDeviceException) {
        controller.error(
            "LOCAL_TRUST_FAILED",
            "Open the remembered watch receiver, or forget and pair again"
        )
    } catch (_: TrustStoreException) {
        controller.error("LOCAL_TRUST_STORAGE", "Pairing storage unavailable")
    } catch (error: AuthException) {
        controller.error(
            if (error.unsupported) "LOCAL_PAIRING_UNSUPPORTED" else "LOCAL_PAIRING_FAILED",
            error.message ?: "Pairing failed"
        )
    } catch (error: Exception) {
        controller.error(
            "LOCAL_TRANSFER_FAILED",
            error.message
                ?: "Local book transfer failed; choose Bluetooth manually if Wi-Fi is unavailable"
        )
    } finally {
        // Always runs, success or failure, so stale BLE callback, pending work and device never
        // leak into the next transfer and the screen may sleep again.
        BleState.pendingWifiCallback = null
        BleState.connection = null
        BleState.transport = null
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
