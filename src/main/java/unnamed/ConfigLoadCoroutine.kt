package unnamed

import android.content.Context
import java.io.Serializable

internal suspend fun configLoadCoroutine(context: Context): Serializable {
    // Loads the stored connection timeout options using the default instance.
    return WearOsBookTransfer.queryNodes(context) as Serializable
}
