package unnamed

/**
 * The returned status is only logged, so failures to open do not propagate.
 */
suspend fun NativeTransfer.openWatchApp() {
            val status = ConnectIqHolder.openApp(context, transferConfig.deviceId, transferConfig.appId)
            println("[WT-SYNC][NativeTransfer] openWatchApp status=$status")
        }
