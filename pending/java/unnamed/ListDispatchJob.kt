package unnamed

/**
 * Suspend lambda of arity two whose state machine runs ListDispatchJob's body once per created
 * instance; label 0 starts the body, label 1 resumes after dispatch.
 */
class ListDispatchJob(
    @JvmField val listeners: List<*>,
    completion: Continuation?
) : SuspendLambda(2, completion), Function2 {
    @JvmField
    var label: Int = 0

    @JvmField
    var listener: Any? = null

    override fun create(value: Any?, completion: Continuation?): Continuation {
        val instance = ListDispatchJob(listeners, completion)
        // The lambda's first argument is kept here, because invokeSuspend takes only the resume
        // result.
        instance.listener = value
        return instance
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as ConnectIqListener, p2 as Continuation?) as ListDispatchJob).invokeSuspend(Unit.INSTANCE)

    override fun invokeSuspend(result: Any?): Any? {
        val coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val state = label
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            CoroutineSupport.throwOnFailure(result)
        } else {
            CoroutineSupport.throwOnFailure(result)
            val target = listener as ConnectIqListener
            // The label is set before dispatching so that a resume after suspension lands in the
            // state-1 branch.
            label = 1
            if (ListenerDispatcher.dispatch(listeners, target, this) === coroutineSuspended) {
                return coroutineSuspended
            }
        }
        return Unit.INSTANCE
    }
}
