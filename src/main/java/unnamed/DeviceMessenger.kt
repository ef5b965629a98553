package unnamed

import android.content.Context
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await

/** Sends a Wear OS message to a node; the answer is the message's request id. */
object DeviceMessenger {
    /**
     * await suspends until the send finishes and rethrows its failure; the payload is sent as
     * UTF-8.
     */
    suspend fun send(context: Context, target: String, path: String, payload: String): Int =
        Wearable.getMessageClient(context).sendMessage(target, path, payload.toByteArray(Charsets.UTF_8)).await()
}
