package unnamed

/** ReLinker's logger as ConnectionTimeoutOptions.findLibraryInApk calls it: a format and its arguments. */
fun interface LibraryLogger {
    /**
     * The arguments may hold nulls, as the vararg type allows.
     */
    fun log(format: String, vararg args: Any?)
}
