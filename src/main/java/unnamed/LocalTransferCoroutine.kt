/*
 * Runs one local book transfer on the IO dispatcher and reports its map result or a coded error to
 * the request. Each listed exception type maps to its own code, using its message where present;
 * any other exception becomes LOCAL_TRANSFER_FAILED. The finally block clears the shared BLE state
 * and lets the screen sleep.
 */
package unnamed

import android.view.WindowManager
import com.aldalin.wristtale.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun localTransferCoroutine(
    request: LocalTransferRequest,
    activity: MainActivity
) {
    try {
        // BookTransferTask is cast to a suspend block and called with the IO scope as its
        // receiver.
        val success = withContext(Dispatchers.IO) {
            (BookTransferTask(request, null, activity) as suspend CoroutineScope.() -> Any?)(this)
        }
        // A result that is not a Map throws a ClassCastException here, which the last catch
        // reports as LOCAL_TRANSFER_FAILED.
        request.success(success as Map<*, *>)
    } catch (error: UnsupportedWatchException) {
        request.error(
            "LOCAL_BLE_UPDATE_REQUIRED",
            error.message ?: "Update both apps for authenticated BLE save confirmation"
        )
    } catch (error: VersionMismatchException) {
        request.error(
            "LOCAL_WIFI_UPDATE_REQUIRED",
            error.message ?: "Update both apps for encrypted Wi-Fi transfer"
        )
    } catch (_: TrustException) {
        request.error(
            "LOCAL_TRUST_FAILED",
            "Open the remembered watch receiver, or forget and pair again"
        )
    } catch (_: TrustStoreException) {
        request.error("LOCAL_TRUST_STORAGE", "Pairing storage unavailable")
    } catch (error: PairingException) {
        // The unsupported flag chooses between the two pairing codes.
        request.error(
            if (error.unsupported) "LOCAL_PAIRING_UNSUPPORTED" else "LOCAL_PAIRING_FAILED",
            error.message ?: "Pairing failed"
        )
    } catch (error: Exception) {
        request.error(
            "LOCAL_TRANSFER_FAILED",
            error.message
                ?: "Local book transfer failed; choose Bluetooth manually if Wi-Fi is unavailable"
        )
    } finally {
        // Always runs, success or failure, so a stale active request, transfer job and transport
        // never leak into the next transfer and the screen may sleep again.
        BleState.activeRequest = null
        BleState.transferJob = null
        BleState.transport = null
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
