/*
 * Reports a cancel made on the phone to both sides: first to Dart, then to the watch device, each
 * with the same type, transfer and book IDs, and reason.
 */
package unnamed

import android.content.Context

// Tells Dart and the watch that the phone cancelled the transfer.
internal suspend fun transferCancelCoroutine(config: Config, context: Context) {
    // The Dart message carries the slot inside its map, while the watch call takes the slot as a
    // separate argument.
    WatchTransferBridge.postToDart(
        "onNativeTransferOutgoing", mapOf(
            "type" to "transfer_cancel",
            "transferId" to config.transferId,
            "bookId" to config.book.id,
            "reason" to "phone_cancelled",
            "slot" to config.slot,
        )
    )
    ConnectIqHolder.sendMessage(
        context, config.deviceId, config.slot, mapOf(
            "type" to "transfer_cancel",
            "transferId" to config.transferId,
            "bookId" to config.book.id,
            "reason" to "phone_cancelled",
        )
    )
}
