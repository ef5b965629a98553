package unnamed

/**
 * ReLinker's SystemLibraryLoader as its ReLinkerInstance (CryptoRegistry kind 6) holds it: a merged
 * class whose kind picks the role.
 */
class NativeLibraryLoader(@JvmField val kind: Int)
