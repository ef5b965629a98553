package unnamed

import androidx.core.provider.FontsContractCompat

/** The compiler-made Runnable of androidx.core's font request callback wrapper: tells the callback the request failed, with its reason. */
class FailureRunnable(@JvmField val callback: FontsContractCompat.FontRequestCallback, @JvmField val reason: Int) : Runnable {
    override fun run() {
        callback.onTypefaceRequestFailed(reason)
    }
}
