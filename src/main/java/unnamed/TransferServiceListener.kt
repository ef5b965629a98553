package unnamed

import com.aldalin.wristtale.TransferForegroundService

/** Merged listener class; kind 1 hands each state of a transfer to the foreground service. */
class TransferServiceListener(@JvmField val kind: Int, @JvmField val target: Any) : TransferListener {
    /**
     * The target is cast on every call, so any other target type throws ClassCastException.
     */
    override fun onStateChanged(status: TransferStatus) {
        (target as TransferForegroundService).postTransferStatus(status)
    }
}
