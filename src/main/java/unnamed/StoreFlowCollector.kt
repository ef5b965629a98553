/*
 * Turns a store's data into a flow. It reads the initial state inside the store's scope context
 * and emits its value if there is one. It then follows the cache's state flow through a chain of
 * operators until that chain completes.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.withContext

/**
 * ストアのデータフロー本体。
 * 初期状態を読み込んで流した後、キャッシュの状態フローを購読し続ける。
 */
class StoreFlowCollector(private val store: DataStoreImpl) {
    suspend fun collectInto(upstream: FlowCollector<Any?>) {
        // 初期状態はストアのコンテキストで読み込む
        val firstJob: ChannelJob = withContext(store.scope.coroutineContext) {
            ReadStateTask(store).invoke()
        }

        // The order matters: a MessageItem's value is emitted first. StoreBug and StoreFailure
        // then throw, and StoreEmpty ends the flow without subscribing to the cache.
        if (firstJob is MessageItem) {
            val t = firstJob.value
            upstream.emit(t)
        }
        if (firstJob is StoreBug) {
            throw IllegalStateException(
                "This is a bug in DataStore. Please file a bug at: " +
                    "https://issuetracker.google.com/issues/new?component=907884&template=1466542",
            )
        }
        if (firstJob is StoreFailure) throw firstJob.exception
        if (firstJob is StoreEmpty) return

        // キャッシュの状態フローに開始処理・絞り込み・変換・終了処理を重ねる
        val started = FlowOperator(FlowStartTask(store), store.cache.flow, 8, false)
        val active = FlowOperator(started, ActiveStateFilter(2), 10, false)
        // This filter is given the initial state read above.
        val fresh = FlowOperator(active, StaleStateFilter(firstJob), 9, false)
        val values = MappedFlow(9, fresh)
        // When the chain completes, DataStoreImpl.onFlowCompleted runs for this store.
        val flow = CompletionFlow(values, StoreReadContinuation(0, store))

        upstream.emitAll(flow)
    }
}
