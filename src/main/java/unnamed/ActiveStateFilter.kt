package unnamed

/** A compiler-merged predicate lambda; kind 2 is the store's data flow's takeWhile: until the store is closed. */
class ActiveStateFilter(private val kind: Int) : suspend (Any?) -> Boolean {
    /**
     * Any state except StoreEmpty, null included, keeps the flow running.
     */
    override suspend fun invoke(state: Any?): Boolean = state !is StoreEmpty
}
