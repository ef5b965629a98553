/*
 * Routes each emitted value by kind: kind 0 hands it to a Consumer, kind 1 unwraps a store state
 * and re-emits its value downstream, kind 2 reloads the store cache, and any other kind keeps the
 * first value and stops collection. The target must have the type its kind expects, because each
 * branch casts it and a mismatch fails with a ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.core.util.Consumer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

/**
 * フロー収集用の combinator。
 * kind ごとに受け取った値の処理先を切り替える。
 */
class FlowCollectorAdapter(private val kind: Int, private val target: Any) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // kind 0: Consumer に値を渡す
                @Suppress("UNCHECKED_CAST")
                val consumer = target as Consumer<Any?>
                consumer.accept(value)
            }
            1 -> {
                // kind 1: ストアの状態から値を取り出して下流へ流す
                val job = value as ChannelJob
                // A StoreFailure rethrows its own exception so the whole collection fails, and
                // only a MessageItem carries a value to pass on.
                when (job) {
                    is StoreFailure -> throw job.exception
                    is MessageItem -> {
                        @Suppress("UNCHECKED_CAST")
                        val collector = target as FlowCollector<Any?>
                        collector.emit(job.value)
                    }

                    // ここに来る状態はストア側の不整合
                    is StoreEmpty, is StoreBug -> throw IllegalStateException(
                        "This is a bug in DataStore. Please file a bug at: " +
                            "https://issuetracker.google.com/issues/new?component=907884&template=1466542",
                    )
                }
            }
            2 -> {
                // kind 2: 更新通知ごとに、終了状態でなければキャッシュを再読込する
                val store = target as DataStoreImpl
                val cache = store.cache
                // No reload is done when the cache is in the StoreEmpty state.
                if (cache.currentState() is StoreEmpty) return
                DataStoreImpl.refreshCache(store, true)
            }
            else -> {
                // 最初の値を保持して収集を打ち切る
                val holder = target as RefHolder
                holder.value = value
                // AbortFlowException tied to this adapter ends the upstream after one value, which
                // stays in the holder.
                throw AbortFlowException(this)
            }
        }
    }
}
