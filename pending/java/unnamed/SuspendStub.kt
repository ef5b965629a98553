package unnamed

/**
 * Single-step suspend action whose first run always throws NullPointerException after moving to
 * label 1.
 */
class SuspendStub(arity: Int, completion: Continuation?) : SuspendLambda(arity, completion), SuspendAction {
    @JvmField
    var label: Int = 0

    /**
     * The stub's own return value is ignored; call always returns Unit.
     */
    override fun call(arg: Any?): Any? {
        val stub = create(arg as Continuation?) as SuspendStub
        val unit = Unit.INSTANCE
        stub.invokeSuspend(unit)
        return unit
    }

    override fun create(completion: Continuation?): Continuation {
        return SuspendStub(1, completion)
    }

    override fun invokeSuspend(value: Any?): Any? {
        val state = label
        if (state == 0) {
            CoroutineSupport.throwOnFailure(value)
            // Label 1 is set before the throw, so a later resume with label 1 returns Unit.
            label = 1
            throw NullPointerException()
        }
        if (state != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        CoroutineSupport.throwOnFailure(value)
        return Unit.INSTANCE
    }
}
