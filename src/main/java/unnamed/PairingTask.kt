/*
 * Runs the pairing storage work on the IO dispatcher and answers the method call with its map. Any
 * exception is answered with a LOCAL_TRUST_STORAGE error instead.
 */
package unnamed

import com.aldalin.wristtale.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import io.flutter.plugin.common.MethodCall

class PairingTask(
    private val activity: MainActivity,
    private val result: MethodChannel.Result,
    private val request: MethodCall,
) {
    suspend fun run() {
        try {
            val map = withContext(Dispatchers.IO) {
                PairingStorageTask(activity, request).invoke()
            }
            // 対象の Activity が変わっていなければ結果を返す
            if (BleState.activity === activity) result.success(map)
        } catch (_: Exception) {
            // As on success, the error is sent only if BleState.activity is still this same
            // instance.
            if (BleState.activity === activity) {
                result.error(
                    "LOCAL_TRUST_STORAGE",
                    "Pairing storage unavailable",
                    null,
                )
            }
        } finally {
            // Cleared on success and failure alike, so the remembered job does not outlive this
            // task.
            BleState.rememberedWatchJob = null
        }
    }
}
