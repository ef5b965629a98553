/*
 * Suspends until the repository's load finishes and returns its result untyped.
 */
package unnamed

private suspend fun repositoryLoadCoroutine(repository: WatchRepository): Any? = repository.load()
