package unnamed

/**
 * androidx.fragment's FragmentStateManager (package-private there), as FragmentStore (CryptoRegistry)
 * reads it: the fragment it manages.
 */
class FragmentStateHolder(@JvmField val fragment: UiFragment)
