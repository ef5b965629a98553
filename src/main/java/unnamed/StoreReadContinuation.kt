/*
 * With kind 0 it runs the store's flow-completion handler and returns Unit. With any other kind it
 * reads the file of a FileStreamScope and returns the result.
 */
package unnamed

/**
 * kind 0: ストアのデータフロー終了時の処理を行う。
 * それ以外: 渡された FileStreamScope の読み込みを行う。
 */
class StoreReadContinuation(
    private val kind: Int,
    private val source: Any,
) {
    suspend fun invokeSuspend(): Any? {
        if (kind == 0) {
            val store = source as DataStoreImpl
            DataStoreImpl.onFlowCompleted(store)
            return Unit
        }
        val scope = source as FileStreamScope
        return scope.readFile()
    }

    /**
     * For non-zero kinds the scope that gets read is the receiver, not the constructor's source,
     * and the argument is ignored.
     */
    suspend fun invokeTransform(receiver: Any?, argument: Any?): Any? {
        if (kind == 0) {
            return invokeSuspend()
        }
        // 第一引数の FileStreamScope を対象に実行する
        return StoreReadContinuation(kind, receiver as FileStreamScope).invokeSuspend()
    }
}
