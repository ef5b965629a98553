package unnamed

/**
 * Suspends until readySignal completes; performs no sending itself.
 */
suspend fun NativeTransfer.runKeepAlive() {
            readySignal.await()
        }
