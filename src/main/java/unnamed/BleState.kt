package unnamed

import android.view.WindowManager
import com.aldalin.wristtale.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.net.Socket

/**
 * What the local book send shares between the channel handler, the running transfer and the
 * activity. One send at a time: parkedRequest is the request parked while the Bluetooth
 * permissions are asked for, activeRequest the request that runs (over Bluetooth or Wi-Fi).
 */
object BleState {
    @JvmField @Volatile var activity: MainActivity? = null
    @JvmField val scope: CoroutineScope = MainScope()
    @JvmField @Volatile var parkedRequest: LocalTransferRequest? = null
    @JvmField @Volatile var activeRequest: LocalTransferRequest? = null
    @JvmField @Volatile var transport: BleTransport? = null
    @JvmField @Volatile var socket: Socket? = null
    /** The running transfer. */
    @JvmField @Volatile var transferJob: Job? = null
    /** The running remembered-watch call. */
    @JvmField @Volatile var rememberedWatchJob: Job? = null
    /** The progress stream to Dart, while Dart listens. */
    @JvmField @Volatile var progressSink: EventSink? = null

    /** Runs the request (on the main thread); the screen stays on until it ends. */
    @JvmStatic
    fun start(activity: MainActivity, request: LocalTransferRequest) {
        // Set before the launch, so the busy checks see the send from its very start.
        activeRequest = request
        // Clears the parked request only if it is this one, so a different parked request stays.
        if (parkedRequest === request) parkedRequest = null
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // MainScope runs the coroutine on the main thread. The job is stored so that cancel can
        // stop it.
        transferJob = scope.launch { localTransferCoroutine(request, activity) }
    }
}
