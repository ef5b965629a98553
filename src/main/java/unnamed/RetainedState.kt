package unnamed

/**
 * androidx.fragment's FragmentManagerViewModel (package-private there), as FragmentStore
 * (CryptoRegistry) reaches it: the retained fragments, by their mWho.
 */
class RetainedState {
    @JvmField
    val retained = HashMap<String, UiFragment>()

    fun removeRetained(fragment: UiFragment) {
        // Removing an mWho that is not retained does nothing.
        retained.remove(fragment.mWho)
    }
}
