package unnamed

import android.content.Context

/**
 * The queued books, kept in shared preferences by nonce so that a receipt arriving after the
 * process restarted still finds its book.
 */
object PendingTransfers {
    private const val PREFS = "wearos_pending_transfers"

    /** Writes the record (a new one, or one with its outcome) before returning. */
    fun record(context: Context, transfer: PendingTransfer) {
        // commit, not apply, so the record is on disk before returning and a restart cannot lose
        // it.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(transfer.nonce, transfer.toJson()).commit()
    }

    /**
     * Null when no record has this nonce; a malformed record throws from fromJson.
     */
    fun find(context: Context, nonce: String): PendingTransfer? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(nonce, null)
            ?.let { PendingTransfer.fromJson(nonce, it) }
}
