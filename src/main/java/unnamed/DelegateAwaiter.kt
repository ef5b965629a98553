/*
 * Suspends on the controller source's fetch and returns its result.
 */
package unnamed

suspend fun delegateAwaiterSuspend(controller: NodeController) = controller.source.fetch()
