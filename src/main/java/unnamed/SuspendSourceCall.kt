/*
 * Runs the wrapped suspending source on each call, returning its result.
 */
package unnamed

class SuspendSourceCall(private val source: suspend () -> Any?) {
    suspend operator fun invoke(): Any? {
        return source()
    }
}
