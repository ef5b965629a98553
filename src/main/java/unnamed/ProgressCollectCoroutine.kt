package unnamed

import kotlinx.coroutines.flow.conflate

internal suspend fun progressCollectCoroutine(controller: DataStoreImpl) {
    // Wait for initialization before collecting only the latest updates.
    (controller.initializer.job as InitJob).await()
    // Conflation drops intermediate updates when the collector is slow, keeping only the newest.
    controller.currentState().updates.conflate().collect(FlowCollectorAdapter(2, controller))
}
