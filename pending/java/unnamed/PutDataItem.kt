package unnamed

import android.content.Context
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await

/**
 * Marks the data item urgent so it is delivered without batching delay; suspends until the task
 * finishes.
 */
suspend fun putDataItemSuspend(context: Context, request: PutDataMapRequest) =
    Wearable.getDataClient(context).putDataItem(request.asPutDataRequest().setUrgent()).await()
