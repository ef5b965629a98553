package unnamed

import android.content.Context

// Tells Dart and the watch that the phone cancelled the transfer.
internal suspend fun transferCancelCoroutine(transfer: Config, context: Context) {
    // Dart is told first; the watch message carries the same fields minus the slot, which is
    // passed separately.
    WatchTransferBridge.postToDart(
        "onNativeTransferOutgoing", mapOf(
            "type" to "transfer_cancel",
            "transferId" to transfer.transferId,
            "bookId" to transfer.book.id,
            "reason" to "phone_cancelled",
            "slot" to transfer.slot,
        )
    )
    ConnectIqHolder.sendMessage(
        context, transfer.deviceId, transfer.slot, mapOf(
            "type" to "transfer_cancel",
            "transferId" to transfer.transferId,
            "bookId" to transfer.book.id,
            "reason" to "phone_cancelled",
        )
    )
}
