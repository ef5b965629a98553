/*
 * Manages one Connect IQ instance shared through this object: initialize probes readiness, checks
 * that the companion app package is installed, creates the instance, runs its setup on the main
 * dispatcher and registers device and app event listeners. openWatchApp and sendMessage both run
 * initialize and registerDeviceEvents, find the device by its identifier string, and hand the
 * request to a block on the main dispatcher. sdkReady and registeredDeviceIds are shared state,
 * and probeSdk clears the set whenever the instance is missing or throws, so the next registration
 * covers every device again.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.IQApp
import com.garmin.android.connectiq.exception.InvalidStateException
import com.garmin.android.connectiq.exception.ServiceUnavailableException
import com.aldalin.wristtale.MainActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Garmin Connect IQ SDK manager
 */
object ConnectIqHolder {
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Holds the identifiers of devices whose listeners are in place, kept in insertion order.
     */
    val registeredDeviceIds = linkedSetOf<String>()
    @Volatile
    var connectIQ: ConnectIQ? = null

    @Volatile
    var sdkReady: Boolean = false

    /** The activity whose engine gets the watch messages the native transfer does not take. */
    @Volatile
    @JvmField
    var activity: MainActivity? = null

    /**
     * Only "notes" selects the notes app; "reader" and any other slot get the reader app ID.
     */
    fun appFor(slot: String): IQApp {
        val appId = when (slot) {
            "notes" -> "YOUR_NOTES_APP_ID"
            else -> "YOUR_READER_APP_ID"
        }
        return IQApp(appId)
    }

    /**
     * Calling knownDevices serves as the readiness test: a call that returns counts as ready,
     * while a null instance or any exception marks the SDK not ready and forgets registered
     * devices. Success and the null case log only on a change of state, and failures always log.
     */
    fun probeSdk(source: String): Boolean {
        val localInstance = connectIQ
        if (localInstance == null) {
            if (sdkReady) println("[WT-SYNC][Runtime] SDK reset($source): connectIQ=null")
            sdkReady = false
            registeredDeviceIds.clear()
            return false
        }
        return try {
            // The result is discarded; only whether the call throws matters.
            localInstance.knownDevices
            if (!sdkReady) println("[WT-SYNC][Runtime] SDK readiness probe succeeded($source)")
            sdkReady = true
            true
        } catch (e: InvalidStateException) {
            println("[WT-SYNC][Runtime] SDK not ready($source): ${e.message}")
            sdkReady = false
            registeredDeviceIds.clear()
            false
        } catch (e: ServiceUnavailableException) {
            println("[WT-SYNC][Runtime] SDK service unavailable($source): ${e.message}")
            sdkReady = false
            registeredDeviceIds.clear()
            false
        } catch (e: Exception) {
            println("[WT-SYNC][Runtime] SDK readiness failed($source): ${e.message}")
            sdkReady = false
            registeredDeviceIds.clear()
            false
        }
    }

    /**
     * With a null target, only known devices missing from the set are registered. With a target
     * ID, the skip check is off, so every known device is registered again, for example both A and
     * B when the target is A.
     */
    fun registerDeviceEvents(source: String, targetDeviceId: String?) {
        val localInstance = connectIQ ?: return
        if (!probeSdk("ensureDeviceEventsRegistered:$source")) return
        try {
            val devices = localInstance.knownDevices
            if (targetDeviceId != null) {
                registeredDeviceIds.remove(targetDeviceId)
            }
            devices.forEach { device ->
                val id = device.deviceIdentifier.toString()
                if (targetDeviceId == null && registeredDeviceIds.contains(id)) return@forEach
                try {
                    localInstance.registerForDeviceEvents(device, DeviceEventListener())
                    connectIQ?.registerForAppEvents(device, appFor("reader"), AppEventListener("reader"))
                    connectIQ?.registerForAppEvents(device, appFor("notes"), AppEventListener("notes"))
                    // The ID is recorded only after all three registrations succeed, so a failed
                    // device is tried again on the next call.
                    registeredDeviceIds.add(id)
                    println("[WT-SYNC][Runtime] Registered Garmin events for ${device.friendlyName} ($source)")
                } catch (e: Exception) {
                    println("[WT-SYNC][Runtime] Register events failed for ${device.friendlyName}: ${e.message}")
                }
            }
        } catch (e: Exception) {
            println("[WT-SYNC][Runtime] ensureDeviceEventsRegistered failed: ${e.message}")
        }
    }
    
    /**
     * Initialize Connect IQ SDK
     */
    suspend fun initialize(context: Context, source: String): Boolean {
        // Fast path: an instance that already answers skips the package check and creation, and
        // only adds registrations for new devices.
        if (probeSdk("$source-precheck")) {
            registerDeviceEvents("$source-precheck", null)
            return true
        }

        // Check if Garmin Connect Mobile exists
        try {
            // getPackageInfo throws when the package is absent, and initialize then reports
            // failure.
            context.packageManager.getPackageInfo("com.garmin.android.apps.connectmobile", 0)
        } catch (e: Exception) {
            println("[WT-SYNC][Runtime] GCM not installed")
            return false
        }

        val applicationContext = context.applicationContext

        // Create IQ instance
        val localInstance = connectIQ ?: ConnectIQ.getInstance(
            applicationContext,
            ConnectIQ.IQConnectType.WIRELESS
        ).also {
            // The instance is stored before setup runs, so later calls reuse it even if setup
            // returns false.
            connectIQ = it
        }

        // A false setup result is still accepted if a follow-up probe finds the SDK answering.
        val sdkInitialized: Boolean = withContext(Dispatchers.Main, ConnectIqInitializer(localInstance, applicationContext, source))
        if (!sdkInitialized && !probeSdk("$source-post-init")) return false

        // Register device events
        registerDeviceEvents(source, null)

        return true
    }
    
    /**
     * Open watch app
     */
    suspend fun openWatchApp(context: Context, deviceId: String, slot: String): Any? {
        // Any slot other than "notes" targets the reader app.
        val target = if (slot == "notes") "notes" else "reader"
        // Returns null when setup fails, the device ID is unknown, or no status arrives within
        // 4500 ms.
        val ok = initialize(context, "openWatchApp:$target")
        if (!ok) return null
        
        // Passing the device ID forces listeners to be registered again before the app is opened.
        registerDeviceEvents("openWatchApp:$target", deviceId)

        // The field is read after initialize, which may have just created the instance.
        val localInstance = connectIQ ?: return null
        val devices = localInstance.knownDevices
        val device = devices.find { it.deviceIdentifier.toString() == deviceId } ?: return null
        
        // Completed by the open request once the watch answers
        val deferred = CompletableDeferred<ConnectIQ.IQOpenApplicationStatus?>()
        
        withContext(Dispatchers.Main, OpenAppBlock(localInstance, device, target, deferred))
        
        // Wait with timeout
        return withTimeoutOrNull(4500L, SuspendBlockCall(deferred))
    }
    
    /**
     * Send message to watch
     */
    suspend fun sendMessage(context: Context, deviceId: String, slot: String, message: Map<String, Any?>) {
        // Uses the same slot mapping as openWatchApp, but here every failure throws
        // IllegalStateException instead of returning null.
        val target = if (slot == "notes") "notes" else "reader"
        // The message type only labels the log source; a missing type shows as "null".
        val ok = initialize(context, "sendMessage:${message["type"]}:$target")
        if (!ok) throw IllegalStateException("Garmin SDK is not ready")
        
        registerDeviceEvents("sendMessage:${message["type"]}:$target", deviceId)

        val localInstance = connectIQ ?: throw IllegalStateException("connectIQ is null")
        val devices = localInstance.knownDevices
        val device = devices.find { it.deviceIdentifier.toString() == deviceId } 
            ?: throw IllegalStateException("Device with ID $deviceId not found")
        
        // Filter out null values
        val cleanMessage = message.filterValues { it != null }.mapValues { it.value }
        
        println("[WT-SYNC][Runtime] >>> send: slot=$target, type=${cleanMessage["type"]}, deviceId=$deviceId")
        // The caller resumes once the main-dispatcher block completes.
        withContext(Dispatchers.Main, SendBlock(localInstance, device, target, cleanMessage))
    }
}
