package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

/**
 * Returns true only when a handshake succeeds; returns false at once whenever cancelRequested is
 * already set, so later steps never run then.
 */
suspend fun NativeTransfer.watchReadySync(scope: CoroutineScope): Boolean {
            if (cancelRequested) return false

            if (sendHandshake(5000)) return true
            if (cancelRequested) return false

            // UNDISPATCHED starts the signal on this thread before the wake thread runs, so both
            // proceed concurrently.
            val readySignalResult = scope.async(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) {
                sendWatchReadySignal()
            }
            Thread(this::wakeWatchApp).start()
            val readySignalled = readySignalResult.await()
            println("[WT-SYNC][NativeTransfer] watch_ready_signal result=$readySignalled")

            if (readySignalled) {

                // Pause after an accepted signal, then two short 2000 ms handshakes before the
                // slower fallback.
                delay(350)

                for (i in 1..2) {
                    if (cancelRequested) return false
                    if (sendHandshake(2000)) return true
                }
            }

            // Fallback: keep retrying with a pause before every handshake.
            for (i in 1..3) {
                if (cancelRequested) return false
                delay(900)

                if (sendHandshake(3000)) return true
            }
            return false
        }
