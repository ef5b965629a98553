package unnamed

import com.aldalin.wristtale.MainActivity
import io.flutter.plugin.common.MethodCall

/**
 * The remembered watch: getRememberedWatch describes it ({remembered, pairingId, label}),
 * forgetRememberedWatch deletes it ({remembered: false}).
 */
class PairingStorageTask(private val activity: MainActivity, private val call: MethodCall) {
    fun invoke(): Map<String, Any?> {
        val store = WatchTrustStore(activity.applicationContext)
        // The shared lock keeps a forget from overlapping a load of the same file.
        synchronized(WatchTrustStore.LOCK) {
            if (call.method == "forgetRememberedWatch") {
                store.file.delete()
                return mapOf("remembered" to false)
            }
            // Only exactly one stored watch counts; none or several report remembered false.
            val only = store.load().singleOrNull() ?: return mapOf("remembered" to false)
            return mapOf("remembered" to true, "pairingId" to IdUtil.toIdString(only.id), "label" to only.label)
        }
    }
}
