package unnamed

/**
 * A compiler-merged holder class; kind 1 is ReLinker's zip-file-in-zip-entry pair that
 * ConnectionTimeoutOptions.findLibraryInApk returns: the open APK (owner) and the library's entry
 * in it (payload).
 */
class ValueHolder(@JvmField val kind: Int, flag: Boolean) {
    /**
     * owner and payload start null and are filled after construction. flag is not stored.
     */
    @JvmField
    var owner: Any? = null

    @JvmField
    var payload: Any? = null
}
