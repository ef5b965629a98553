/*
 * Runs the ConnectIQ SDK initialization as a suspend call and reduces it to one Boolean. A
 * listener completes a deferred with the result. If initialize throws, or no result arrives within
 * 8000 ms, ConnectIqHolder.probeSdk supplies the answer instead, tagged with source and the
 * failure kind.
 */
package unnamed

import android.content.Context
import com.garmin.android.connectiq.ConnectIQ
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

class ConnectIqInitializer(
    @JvmField val connectIq: ConnectIQ,
    @JvmField val context: Context,
    @JvmField val source: String,
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val completed = CompletableDeferred<Boolean>()
        try {
            connectIq.initialize(context, false, InitializeListener(completed))
        } catch (exception: Exception) {
            println(
                "[WT-SYNC][Runtime] SDK initialize exception: ${exception.message.toString()}"
            )
            // Keeps the listener's result if it completed the deferred before the exception, and
            // runs the probe only otherwise.
            if (!completed.isCompleted) {
                completed.complete(ConnectIqHolder.probeSdk("$source-init-exception-probe"))
            }
        }

        val outcome = withTimeoutOrNull(8000L) { completed.await() }
        // A null result means the initialization timed out
        return outcome ?: ConnectIqHolder.probeSdk("$source-init-timeout-probe")
    }

}
