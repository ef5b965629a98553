package unnamed

/**
 * androidx.fragment's FragmentManager as the app's copy of its lifecycle-callbacks dispatcher
 * (MultiHandler kind 12) sees it: the parent fragment, if any, and the manager's own dispatcher.
 * Those members are package-private in androidx.fragment.
 */
class FragmentManager2 {
    @JvmField
    var parent: Fragment? = null

    @JvmField
    val lifecycleCallbacksDispatcher = MultiHandler(this)
}
