package unnamed

/** A suspending call whose result is answered to Dart (see WearOsCallHandler). */
fun interface SuspendSource {
    /**
     * The declared Exception lets Java callers catch checked exceptions thrown from it.
     */
    @Throws(Exception::class)
    suspend operator fun invoke(): Any?
}
