/*
 * Starts a native watch transfer from a config file on disk and registers it as the active
 * transfer in WatchTransferBridge. If another transfer is still active, or a step throws, it posts
 * a failed status to the service and to Dart instead. The success, busy and failure branches each
 * schedule a delayed service stop, and the config file is deleted afterwards.
 */
package unnamed

import com.aldalin.wristtale.TransferForegroundService
import java.io.File

/**
 * NativeTransfer を起動し、終了後に一時ファイルを削除する。
 * 別の転送が実行中なら watchBusy として即座に終了を通知する。
 */
class TransferRunnable(
    private val path: String,
    private val service: TransferForegroundService,
) {
    suspend fun run() {
        var session: NativeTransfer? = null
        try {
            val config = TransferConfigParser.parse(path)
            session = NativeTransfer(
                service.applicationContext,
                config,
                TransferServiceListener(1, service),
            )
            // 実行中の転送がなければ登録して開始する
            val running = WatchTransferBridge.activeTransfer
            // A registered transfer whose active flag is false counts as finished, so this session
            // takes its place.
            if (running == null || running.active == false) {
                WatchTransferBridge.activeTransfer = session
                val result = session.runTransfer()
                WatchTransferBridge.onTransferFinished(result)
                service.scheduleDelayedStop()
            } else {
                // 他の転送が実行中: watchBusy として失敗を Dart に通知する
                val busyStatus = TransferStatus(
                    0,
                    0,
                    config.transferId,
                    config.deviceId,
                    config.deviceName,
                    config.book.title,
                    0,
                    "watchBusy",
                )
                service.postTransferStatus(busyStatus)
                val payload = busyStatus.toMap().toMutableMap()
                // Adding success=false lets Dart treat this as a failed transfer.
                payload.putAll(mapOf("success" to false))
                WatchTransferBridge.postToDart("onNativeTransferFinished", payload)
                service.scheduleDelayedStop()
            }
        } catch (e: Exception) {
            println("[WT-SYNC][NativeTransfer] service launch failed: ${e.message}")
            // The failure status comes from the service's current transferState. A missing
            // transferId is sent as an empty string and deviceId is left null.
            val cur = service.transferState
            val finalStatus = TransferStatus(
                cur.confirmedChunks,
                cur.totalChunks,
                cur.transferId ?: "",
                null,
                cur.deviceName,
                cur.bookTitle,
                cur.percent,
                "unknown",
            )
            service.postTransferStatus(finalStatus)

            val payload = finalStatus.toMap().toMutableMap()
            payload.putAll(mapOf("success" to false))

            // Dart に結果を送る
            WatchTransferBridge.postToDart("onNativeTransferFinished", payload)
            service.scheduleDelayedStop()
        } finally {
            // 自分が登録したセッションのときだけ解除する
            if (session != null && WatchTransferBridge.activeTransfer === session) {
                WatchTransferBridge.activeTransfer = null
            }
            // Any exception from deleting the config file is ignored.
            try {
                File(path).delete()
            } catch (_: Exception) {
            }
        }
    }
}
