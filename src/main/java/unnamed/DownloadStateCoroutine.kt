/*
 * Reads the saved update download state on the IO dispatcher and answers the channel call with it,
 * plus an openRequested flag taken from the activity's intent; any exception becomes an
 * UPDATE_STATE_FAILED error.
 */
package unnamed

import io.flutter.plugin.common.MethodChannel
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
internal suspend fun downloadStateCoroutine(
    host: UpdateChannelHost,
    result: MethodChannel.Result
) {
    try {
        val state = withContext(Dispatchers.IO) {
            readDownloadState(host)
        } as Map<Any?, Any?>
        val openRequested = host.activity.intent
            ?.getBooleanExtra("open_update_download", false)
            ?: false
        // Clearing the extra after reading it makes a later call on the same intent report false.
        host.activity.intent?.removeExtra("open_update_download")
        val response = when {
            state.isEmpty() -> Collections.singletonMap<Any, Any>(
                "openRequested",
                openRequested
            )
            else -> LinkedHashMap(state).also {
                it["openRequested"] = openRequested
            }
        }
        result.success(response)
    } catch (_: Exception) {
        result.error("UPDATE_STATE_FAILED", "Could not read download state", null)
    }
}
