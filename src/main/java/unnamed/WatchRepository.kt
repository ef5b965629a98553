package unnamed

/** The unidentified repository whose load RepositoryLoadCoroutine waits for. */
fun interface WatchRepository {
    /**
     * Suspends until loading ends. The result is untyped and may be null.
     */
    suspend fun load(): Any?
}
