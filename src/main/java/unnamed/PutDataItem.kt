package unnamed

import android.content.Context
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await

/**
 * Marks the data item urgent so it is delivered without batching delay; suspends until the task
 * finishes.
 */
suspend fun putDataItemSuspend(context: Context, request: PutDataMapRequest) =
    Wearable.getDataClient(context).putDataItem(request.asPutDataRequest().setUrgent()).await()

/** Puts the book's data item, with a timeout long enough to read a 50 MiB asset. */
class PutBookDataItem(private val context: Context, private val request: PutDataMapRequest, unused: Any?) :
    TimedCall<DataItem>(30_000L) {
    override suspend fun call(): DataItem = putDataItemSuspend(context, request)
}
