/*
 * Checks whether a given node is among the nodes advertising the WearOsBookTransfer capability.
 * TargetCapabilityQuery runs the check through TimedCall with a limit of 10_000.
 */
package unnamed

import android.content.Context
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await

suspend fun nodeHasCapability(context: Context, nodeId: String): Boolean {
    // Filter 0 asks for every node with the capability, reachable or not.
    val capability = Wearable.getCapabilityClient(context).getCapability(WearOsBookTransfer.CAPABILITY, 0).await()
    val nodes = capability.nodes
    // False when no node id matches, including an empty node set.
    return nodes.any { it.id == nodeId }
}

/** Whether the node still advertises the app, asked with a timeout. */
class TargetCapabilityQuery(private val context: Context, private val nodeId: String, unused: Any?) :
    TimedCall<Boolean>(10_000L) {
    override suspend fun call(): Boolean = nodeHasCapability(context, nodeId)
}
