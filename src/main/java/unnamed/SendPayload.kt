/*
 * Forwards a caller-built payload map unchanged to the transfer's sendMessage.
 */
package unnamed

suspend fun sendPayloadSuspend(transfer: ChapterRangeTransfer, payload: LinkedHashMap<String, Any?>) {
    transfer.sendMessage(payload)
}
