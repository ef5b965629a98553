package unnamed

/**
 * A fragment as the app's copy of androidx.fragment's lifecycle-callbacks dispatcher (MultiHandler
 * kind 12) sees it: the manager it belongs to.
 */
open class Fragment(@JvmField val parentFragmentManager: FragmentManager2)
