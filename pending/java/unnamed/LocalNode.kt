package unnamed

import android.content.Context
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await

/**
 * Suspends until the node client answers and returns only the local node's id.
 */
suspend fun fetchLocalNodeSuspend(context: Context) =
    Wearable.getNodeClient(context).localNode.await().id
