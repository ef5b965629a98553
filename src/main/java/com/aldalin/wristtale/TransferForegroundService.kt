package com.aldalin.wristtale

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.TransferLiveUpdatePayload
import unnamed.TransferRunnable
import unnamed.TransferStatus
import unnamed.WatchTransferBridge

/**
 * Runs a native book transfer to a Garmin watch (TransferRunnable on the config file named by the
 * "path" extra) in the foreground, and shows its state in an ongoing notification.
 */
class TransferForegroundService : Service() {
    /**
     * With SupervisorJob, one failed transfer does not cancel the scope for later starts.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val handler = Handler(Looper.getMainLooper())
    private val stopTask = Runnable {
        // A transfer still running (a busy start scheduled this stop) keeps the service; its own end stops it.
        if (WatchTransferBridge.activeTransfer?.active == true) return@Runnable
        // DETACH leaves the final notification in view after the service stops.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
        stopSelf()
    }

    /** The last state shown; idle until the first status arrives. */
    @Volatile
    var transferState = TransferLiveUpdatePayload()
        private set

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no path nothing runs, and START_NOT_STICKY keeps the service from being restarted
        // without one.
        val path = intent?.getStringExtra(EXTRA_PATH) ?: return START_NOT_STICKY
        // A pending stop from the previous transfer would otherwise end this one's service.
        handler.removeCallbacks(stopTask)
        // Notification channels exist from API 26. Creating an existing channel again only updates
        // it, so it is safe on every start.
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.transfer_channel_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // The connected-device type must also be declared for the service in the manifest.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
        scope.launch { TransferRunnable(path, this@TransferForegroundService).run() }
        return START_NOT_STICKY
    }

    /** Shows a transfer's state; a start turned away while another transfer runs leaves that one shown. */
    fun postTransferStatus(status: TransferStatus) {
        val running = WatchTransferBridge.activeTransfer
        // A turned-away start's status, one with another transferId, is dropped while the other
        // transfer is active.
        if (running != null && running.active && running.transferConfig.transferId != status.transferId) return
        transferState = TransferLiveUpdatePayload(
            status.title, status.deviceName, status.transferId, status.state,
            status.percent, status.sentChunks, status.sentChunks, status.totalChunks,
        )
        getSystemService(NotificationManager::class.java)!!.notify(NOTIFICATION_ID, notification())
    }

    /** Leaves the final state in view for a moment, then stops; a new start cancels the stop. */
    fun scheduleDelayedStop() {
        handler.removeCallbacks(stopTask)
        // The final state stays in view for 5 s.
        handler.postDelayed(stopTask, STOP_DELAY_MS)
    }

    private fun notification() = transferState.let { p ->
        val ongoing = p.state !in setOf("completed", "failed", "cancelled")
        NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(p.bookTitle.ifEmpty { getString(R.string.transfer_channel_name) })
            .setContentText(p.getStatusText(this))
            .setSubText(p.getShortStatus(this))
            .setContentInfo(p.getProgressLabel(this))
            .setProgress(if (ongoing) 100 else 0, p.percent, p.state == "requesting")
            .setOngoing(ongoing)
            .setOnlyAlertOnce(true)
            .build()
    }

    override fun onDestroy() {
        handler.removeCallbacks(stopTask)
        // Cancelling the scope cancels any running transfer's coroutine.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PATH = "path"
        private const val NOTIFICATION_CHANNEL = "native_transfer"
        private const val NOTIFICATION_ID = 4101
        private const val STOP_DELAY_MS = 5000L
    }
}
