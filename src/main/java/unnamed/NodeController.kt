package unnamed

/** Holds the source whose fetched result NodeConnectionAwaiter waits for. */
class NodeController(val source: Source) {
    fun interface Source {
        /**
         * The result is typed Any?, so the awaiter must accept null.
         */
        suspend fun fetch(): Any?
    }
}
