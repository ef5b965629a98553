package unnamed

/**
 * Suspend lambda that awaits the block as a CompletableResult and returns its value.
 */
class SuspendBlockCall(
    @JvmField val block: ContextHolder,
    completion: Continuation?
) : SuspendLambda(2, completion), Function2 {
    @JvmField
    var label: Int = 0

    override fun create(value: Any?, completion: Continuation?): Continuation =
        SuspendBlockCall(block, completion)

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as CoroutineScope, p2 as Continuation?) as SuspendBlockCall).invokeSuspend(Unit.INSTANCE)

    override fun invokeSuspend(value: Any?): Any? {
        val coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val state = label
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            CoroutineSupport.throwOnFailure(value)
            // On resume the awaited value arrives as the result and is returned as is.
            return value
        }
        CoroutineSupport.throwOnFailure(value)
        label = 1
        // A block that is not a CompletableResult fails here with ClassCastException.
        val awaited = (block as CompletableResult).await(this)
        if (awaited === coroutineSuspended) {
            return coroutineSuspended
        }
        return awaited
    }
}
