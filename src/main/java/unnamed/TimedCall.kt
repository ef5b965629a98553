package unnamed

import kotlinx.coroutines.withTimeout

/**
 * A Wear OS call that the book transfer bounds with a timeout (the compiled lambdas of its
 * withTimeout blocks). The timeouts, lost from the code, are chosen in each call.
 */
abstract class TimedCall<T>(val timeoutMillis: Long) {
    /**
     * call runs inside withTimeout, so it must suspend cooperatively to be cut off.
     */
    abstract suspend fun call(): T

    companion object {
        /** Runs the call; past its timeout it throws TimeoutCancellationException. */
        suspend fun <T> runWithTimeout(call: TimedCall<T>): T = withTimeout(call.timeoutMillis) { call.call() }
    }
}
