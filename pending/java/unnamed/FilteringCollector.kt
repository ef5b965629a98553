package unnamed

/**
 * Forwards a value downstream only when the predicate returns true; a false result aborts the
 * whole flow.
 */
class FilteringCollector(
    @JvmField val predicate: FlowInterceptor,
    @JvmField val downstream: FlowCollector
) : FlowCollector {
    override fun emit(value: Any?, completion: Continuation?): Any? {
        val continuation: FilteringEmitContinuation
        // Reuse the caller's continuation when it carries the resume flag
        if (completion is FilteringEmitContinuation && (completion.label and Int.MIN_VALUE) != 0) {
            completion.label -= Int.MIN_VALUE
            continuation = completion
        } else {
            continuation = FilteringEmitContinuation(this, completion)
        }
        var outcome = continuation.result
        val coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val state = continuation.label
        var passed = true
        val owner: FilteringCollector
        if (state != 0 && state != 1) {
            if (state != 2) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            owner = continuation.collector
            CoroutineSupport.throwOnFailure(outcome)
        } else {
            val element: Any?
            if (state != 0) {
                element = continuation.value
                owner = continuation.collector
                CoroutineSupport.throwOnFailure(outcome)
            } else {
                CoroutineSupport.throwOnFailure(outcome)
                // The collector and value are saved because the predicate may suspend and this
                // method is later re-entered through the continuation.
                continuation.collector = this
                continuation.value = value
                continuation.label = 1
                // Label 1 means the predicate result arrives in outcome on resume.
                outcome = predicate.invoke(value, continuation)
                if (outcome === coroutineSuspended) {
                    return coroutineSuspended
                }
                element = value
                owner = this
            }
            if (!(outcome as Boolean)) {
                passed = false
            } else {
                val next = owner.downstream
                continuation.collector = owner
                // The value is cleared before the downstream call so the continuation holds no
                // reference to it across suspension.
                continuation.value = null
                continuation.label = 2
                if (next.emit(element, continuation) === coroutineSuspended) {
                    return coroutineSuspended
                }
            }
        }
        if (!passed) {
            // A rejected value ends collection through AbortFlowException carrying this collector,
            // not by returning.
            throw AbortFlowException(owner)
        }
        return Unit.INSTANCE
    }
}
