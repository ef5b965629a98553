package unnamed

import android.content.Context
import java.io.Serializable

internal suspend fun configLoadCoroutine(context: Context): Serializable {
    // Queries the reachable Wear OS nodes.
    return WearOsBookTransfer.queryNodes(context) as Serializable
}
