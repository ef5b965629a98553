package unnamed

/** androidx.collection ArrayMap, as androidx.transition's TransitionValuesMaps (CryptoRegistry kind 11) makes it. */
typealias CompactMap = androidx.collection.ArrayMap<Any?, Any?>
