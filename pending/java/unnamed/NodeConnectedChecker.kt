package unnamed

import android.content.Context
import kotlinx.coroutines.tasks.await

suspend fun nodeConnectedChecker(context: Context, nodeId: String): Boolean {
    // Checks only nodes currently reported for the capability, not every paired node.
    val capability = Ky(context, Se.c).b(0).await()
    val nodes = capability.nodes
    // False when no reported node has the given id, including an empty list.
    return nodes.any { it.id == nodeId }
}
