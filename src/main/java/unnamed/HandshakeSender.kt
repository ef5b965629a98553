/*
 * Sends a probe-only handshake map, stamped with current epoch milliseconds, through sendOutgoing.
 */
package unnamed

suspend fun NativeTransfer.sendHandshakeProbe(probeId: String) {
        sendOutgoing(
            mapOf(
                "type" to "handshake",
                "timestamp" to System.currentTimeMillis(),
                "probeId" to probeId,
                "probeOnly" to true
            )
        )
    }
