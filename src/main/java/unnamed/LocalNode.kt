/*
 * Reads this device's own Wearable node id by awaiting the node client's task. LocalNodeIdQuery
 * runs that read through TimedCall with a limit of 10_000.
 */
package unnamed

import android.content.Context
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await

suspend fun fetchLocalNodeSuspend(context: Context) =
    Wearable.getNodeClient(context).localNode.await().id

/** The local node's id, asked with a timeout. */
class LocalNodeIdQuery(private val context: Context, unused: Any?) : TimedCall<String>(10_000L) {
    override suspend fun call(): String = fetchLocalNodeSuspend(context)
}
