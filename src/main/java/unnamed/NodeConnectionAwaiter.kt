/*
 * Suspends on the controller source's fetch and returns its result.
 */
package unnamed

suspend fun NodeConnectionAwaiter(controller: NodeController) = controller.source.fetch()
