package unnamed

import android.content.Context
import com.garmin.android.connectiq.ConnectIQ

/**
 * Suspend lambda that starts the ConnectIQ SDK and yields a Boolean readiness result, or a probe
 * result when startup fails or times out.
 */
class ConnectIqInitializer(
    @JvmField val connectIq: ConnectIQ,
    @JvmField val context: Context,
    @JvmField val tag: String,
    completion: Continuation?
) : SuspendLambda(2, completion), Function2 {
    @JvmField
    var label: Int = 0

    override fun create(value: Any?, completion: Continuation?): Continuation {
        return ConnectIqInitializer(connectIq, context, tag, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as CoroutineScope, p2 as Continuation?) as ConnectIqInitializer).invokeSuspend(Unit.INSTANCE)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val state = label
        var outcome = result
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            CoroutineSupport.throwOnFailure(result)
        } else {
            CoroutineSupport.throwOnFailure(result)
            // Filled either by InitializeListener or by the exception path below, whichever comes
            // first.
            val completed = ResultFactory.create()
            try {
                connectIq.initialize(context, false, InitializeListener(completed))
            } catch (exception: Exception) {
                println(
                    "[WT-SYNC][Runtime] SDK initialize exception: ${exception.message.toString()}"
                )
                // Guards against completing twice when the listener already reported before
                // initialize threw.
                if (!completed.isCompleted()) {
                    completed.complete(WtLifecycleCoordinator.runProbe("$tag-init-exception-probe"))
                }
            }

            val awaitReady = AwaitReadyBlock(completed, null)
            label = 1
            // Waits at most 8000 ms; a timeout yields null, which selects the timeout probe below.
            outcome = CoroutineSupport.withTimeoutOrNull(8000L, awaitReady, this)
            if (outcome === coroutineSuspended) return coroutineSuspended
        }
        // A null result means the initialization timed out
        val ready = outcome as Boolean?
        return ready ?: WtLifecycleCoordinator.runProbe("$tag-init-timeout-probe")
    }

}
