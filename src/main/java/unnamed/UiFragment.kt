package unnamed

/** androidx.fragment's Fragment, as FragmentStore (CryptoRegistry) names it. */
typealias UiFragment = Fragment
