package unnamed

import android.app.NotificationManager
import com.aldalin.wristtale.MainActivity
import com.aldalin.wristtale.update.UpdateDownloadService
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The host of the update channel's jobs: the activity whose context and intent they use, and the
 * main-thread scope the state and install coroutines run in.
 */
class UpdateChannelHost(val activity: MainActivity) {
    /**
     * Runs on the main thread. Once close has cancelled it, coroutines launched afterwards never
     * run their bodies.
     */
    private val scope = MainScope()

    /** The download's notification has served its purpose once the installer opens. */
    fun prepareInstall() {
        // A missing NotificationManager is skipped instead of throwing.
        activity.getSystemService(NotificationManager::class.java)?.cancel(UpdateDownloadService.NOTIFY_ID)
    }

    fun readState(result: MethodChannel.Result) {
        scope.launch { downloadStateCoroutine(this@UpdateChannelHost, result) }
    }

    fun install(result: MethodChannel.Result) {
        scope.launch { installUpdateCoroutine(this@UpdateChannelHost, result) }
    }

    /**
     * Cancels every state or install coroutine still running from this host.
     */
    fun close() {
        scope.cancel()
    }
}
