package unnamed

import android.view.ViewGroup

/**
 * A fragment as the app's copies of androidx.fragment pieces see it: the manager it belongs to
 * (MultiHandler kind 12), the container its view sits in (FragmentBackCallback), and whether it is
 * retained and its unique id (FragmentStore, CryptoRegistry; package-private in androidx.fragment).
 */
open class Fragment(@JvmField val parentFragmentManager: FragmentManagerImpl) {
    @JvmField
    var mContainer: ViewGroup? = null

    @JvmField
    var mRetainInstance = false

    @JvmField
    var mWho: String = java.util.UUID.randomUUID().toString()
}
