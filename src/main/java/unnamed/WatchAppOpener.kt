/*
 * Opens the watch app for the configured device and slot, logging the status.
 */
package unnamed

suspend fun NativeTransfer.openWatchApp() {
            val status = ConnectIqHolder.openWatchApp(context, transferConfig.deviceId, transferConfig.slot)
            println("[WT-SYNC][NativeTransfer] openWatchApp status=$status")
        }
