package unnamed

import android.content.Context
import kotlinx.coroutines.runBlocking

/** Merged Runnable class; kind 9 tells Dart and the watch that the phone cancelled the transfer. */
class ResultRunnable(@JvmField val config: Config, @JvmField val kind: Int, @JvmField val context: Context) : Runnable {
    override fun run() {
        runBlocking {
            try {
                transferCancelCoroutine(config, context)
            } catch (e: Exception) {
                println("[WT-SYNC][NativeTransfer] cancel notice failed: ${e.message}")
            }
        }
    }
}
