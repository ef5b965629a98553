package unnamed

/**
 * Suspends until cancelConfirmed completes; performs no sending itself.
 */
suspend fun NativeTransfer.runKeepAlive() {
            cancelConfirmed.await()
        }
