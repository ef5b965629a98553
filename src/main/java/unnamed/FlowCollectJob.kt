/*
 * Collects the flow, passing each value to the consumer through a kind-0 adapter.
 */
package unnamed

import androidx.core.util.Consumer
import kotlinx.coroutines.flow.Flow

class FlowCollectJob(
    private val collector: Flow<Any?>,
    private val consumer: Consumer<Any?>,
) {
    suspend fun run() {
        collector.collect(FlowCollectorAdapter(0, consumer))
    }
}
