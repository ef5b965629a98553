package unnamed

/** androidx.collection LongSparseArray, as androidx.transition's TransitionValuesMaps (CryptoRegistry kind 11) makes it. */
typealias LongSparseMap = androidx.collection.LongSparseArray<Any?>
