/*
 * Awaits a suspending source on the IO dispatcher and answers one Flutter method call with its map
 * or an error.
 */
package unnamed

import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WearOsCallHandler(private val result: MethodChannel.Result, private val source: SuspendSource) {
    suspend operator fun invoke() {
        try {
            // The source runs on the IO dispatcher; its result must be a map.
            val resultMap = withContext(Dispatchers.IO) {
                source()
            } as Map<String, Any>
            // A missing or non-string error entry counts as success, so the whole map is sent
            // back.
            val resultError = (resultMap["error"] as? String) ?: run {
                result.success(resultMap)
                return
            }
            result.error(resultError, resultMap["message"] as? String, null)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not reported as a failed operation.
            throw e
        } catch (e: Exception) {
            // Also catches a null or non-map source result, which fails the cast above.
            result.error("INTERNAL_ERROR", "Wear OS operation failed", null)
        }
    }
}
