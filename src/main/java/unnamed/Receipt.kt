package unnamed

import android.content.Context
import android.net.Uri

/** A watch's receipt for a queued book, read from a data item under /wristtale/receipts/. */
data class Receipt(
    val version: Int,
    val saved: Boolean,
    val nonce: String,
    val watchNodeId: String,
    val phoneNodeId: String,
    val sourceKey: String,
    val bytes: Long,
    val sha256: String,
    val bookPath: String
) {
    companion object {
        /** A SHA-256 as lowercase hex, the form queueBookTransfer sends. */
        @JvmField
        val SHA256_HEX = Regex("[0-9a-f]{64}")

        /**
         * The receipt, or null when its version is not 1, a text field is missing or blank, the
         * size is outside 1 to 52,428,800 bytes, the hash is not 64 lowercase hex digits or the
         * book path is not under /wristtale/books/.
         */
        @JvmStatic
        fun parseReceipt(fields: Map<String, *>): Receipt? {
            // Only an Int 1 passes; a Long 1 in the map is not equal to it and is rejected.
            if (fields["version"] != 1) return null
            val text = listOf("nonce", "watchNodeId", "phoneNodeId", "sourceKey", "sha256", "bookPath")
                .associateWith { (fields[it] as? String)?.takeUnless { value -> value.isBlank() } ?: return null }
            // The size must be a Long; an Int value is rejected.
            val bytes = fields["bytes"] as? Long ?: return null
            // The upper bound is 50 MiB: 50 × 1024 × 1024 = 52,428,800.
            if (bytes !in 1L..52_428_800L || !SHA256_HEX.matches(text.getValue("sha256")) ||
                !text.getValue("bookPath").startsWith("/wristtale/books/")
            ) return null
            // A missing or non-true saved reads as false.
            return Receipt(
                1, fields["saved"] == true, text.getValue("nonce"), text.getValue("watchNodeId"),
                text.getValue("phoneNodeId"), text.getValue("sourceKey"), bytes, text.getValue("sha256"),
                text.getValue("bookPath")
            )
        }

        /**
         * Settles the receipt against the book queued with its nonce: it must come from the watch
         * the book was queued for (the item's node too) and name this phone, the same source key,
         * size, hash and data path. The outcome is kept with the pending transfer. True only when
         * settled, so that the receipt item is deleted; anything else leaves it in place.
         */
        @JvmStatic
        fun reconcileReceipt(context: Context, uri: Uri, receipt: Receipt): Boolean {
            // With no pending transfer for this nonce, false keeps the receipt item.
            val pending = PendingTransfers.find(context, receipt.nonce) ?: return false
            // Any mismatch leaves the pending transfer unchanged.
            if (uri.host != receipt.watchNodeId || receipt.watchNodeId != pending.targetNodeId ||
                receipt.phoneNodeId != pending.phoneNodeId || receipt.sourceKey != pending.sourceKey ||
                receipt.bytes != pending.bytes || receipt.sha256 != pending.sha256 ||
                receipt.bookPath != pending.dataPath
            ) return false
            // Only saved comes from the receipt; every other pending field stays as queued.
            PendingTransfers.record(context, pending.copy(saved = receipt.saved))
            return true
        }
    }
}
