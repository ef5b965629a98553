package unnamed

/**
 * A fragment as the app's copy of androidx.fragment's lifecycle-callbacks dispatcher (MultiHandler
 * kind 12) sees it: the manager it belongs to; and as FragmentStore (CryptoRegistry) sees it: whether
 * it is retained and its unique id (both package-private in androidx.fragment).
 */
open class Fragment(@JvmField val parentFragmentManager: FragmentManager2) {
    @JvmField
    var mRetainInstance = false

    @JvmField
    var mWho: String = java.util.UUID.randomUUID().toString()
}
