package unnamed

import android.graphics.Typeface
import androidx.core.provider.FontsContractCompat

/**
 * A compiler-made Runnable class told apart by kind. Kind 2 is androidx.core's font request
 * callback wrapper handing the retrieved typeface (value) to its callback (owner). Kind 7 is the
 * vivo identifier SDK's periodic task that ConnectionTimeoutOptions.getOrCreate schedules every
 * 600 seconds on its shared instance (owner); its body is SDK code the first commit does not hold.
 */
class TaskRunnable(@JvmField val kind: Int, @JvmField val owner: Any?) : Runnable {
    @JvmField
    var value: Any? = null

    constructor(callback: Any?, value: Any?, kind: Int, flag: Boolean) : this(kind, callback) {
        this.value = value
    }

    override fun run() {
        // Only kind 2 does work; other kinds return at once. For kind 2, owner must be a
        // FontRequestCallback and value a Typeface, or the casts throw.
        if (kind == 2) {
            (owner as FontsContractCompat.FontRequestCallback).onTypefaceRetrieved(value as Typeface)
        }
    }
}
