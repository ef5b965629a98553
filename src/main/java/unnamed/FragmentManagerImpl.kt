package unnamed

import android.view.ViewGroup

/**
 * androidx.fragment's FragmentManager as the app's copies of its pieces see it: the
 * lifecycle-callbacks dispatcher (MultiHandler kind 12) and the predictive-back callback
 * (FragmentBackCallback kind 0). Those members are package-private in androidx.fragment.
 */
class FragmentManagerImpl {
    @JvmField
    var parent: Fragment? = null

    @JvmField
    val lifecycleCallbacksDispatcher = MultiHandler(this)

    /** The back-stack record a back gesture is running (mTransitioningOp). */
    @JvmField
    var pendingTransition: TransitionRecord? = null

    /** Back-stack change listeners told of a back gesture's progress. */
    @JvmField
    val pendingQueue = ArrayList<Any>()

    @JvmField
    var destroyed = false

    /** One special-effects controller per fragment container. */
    @JvmField
    val controllers = LinkedHashMap<ViewGroup, SpecialEffectsController>()

    fun collectControllers(): HashSet<SpecialEffectsController> = HashSet(controllers.values)

    /**
     * Runs the queued actions (execPendingActions). This manager is never attached to a host, so,
     * as FragmentManager.ensureExecReady does, it throws.
     */
    fun cancelPending() {
        if (destroyed) {
            throw IllegalStateException("FragmentManager has been destroyed")
        }
        throw IllegalStateException("FragmentManager has not been attached to a host.")
    }

    companion object {
        @JvmStatic
        fun isLoggable(level: Int): Boolean = androidx.fragment.app.FragmentManager.isLoggingEnabled(level)
    }
}
