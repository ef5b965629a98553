package unnamed

import android.view.ViewGroup

/**
 * A fragment as the app's copies of androidx.fragment pieces see it: the manager it belongs to
 * (MultiHandler kind 12) and the container its view sits in (FragmentTaskRunner).
 */
open class Fragment(@JvmField val parentFragmentManager: FragmentManager2) {
    @JvmField
    var mContainer: ViewGroup? = null
}
