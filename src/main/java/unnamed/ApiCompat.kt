package unnamed

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import java.util.concurrent.Executor

/** The compiler-made API-29 call of Play services' service binding (ConnectionTimeoutOptions.bindService). */
object ApiCompat {
    /**
     * The bindService overload that takes an Executor exists only from API 29, so callers must
     * check the level first.
     */
    @JvmStatic
    fun bindServiceWithExecutor(context: Context, intent: Intent, executor: Executor, connection: ServiceConnection): Boolean =
        context.bindService(intent, 4225, executor, connection)
}
