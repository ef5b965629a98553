/*
 * Sends a string payload to a target on a path through DeviceMessenger.
 */
package unnamed

import android.content.Context
import java.io.Serializable

suspend fun sendDeviceMessageSuspend(context: Context, target: String, path: String, payload: String): Serializable =
    DeviceMessenger.send(context, target, path, payload)
