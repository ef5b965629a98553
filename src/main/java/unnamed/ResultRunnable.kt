package unnamed

import android.content.Context
import kotlinx.coroutines.runBlocking

/**
 * A compiler-made Runnable class shared by several lambdas, told apart by kind. Kind 8 hands a
 * result to MainThreadResult's delegate on the main thread; kind 9 tells Dart and the watch that
 * the phone cancelled the transfer.
 */
class ResultRunnable(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val value: Any?) : Runnable {
    override fun run() {
        // Kinds other than 8 and 9 do nothing.
        when (kind) {
            8 -> (target as MainThreadResult).delegate.success(value)
            // runBlocking holds the running thread until the notice finishes.
            9 -> runBlocking {
                try {
                    transferCancelCoroutine(target as Config, value as Context)
                } catch (e: Exception) {
                    println("[WT-SYNC][NativeTransfer] cancel notice failed: ${e.message}")
                }
            }
        }
    }
}
