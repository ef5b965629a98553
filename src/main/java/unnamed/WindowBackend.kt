package unnamed

import android.content.Context
import androidx.core.util.Consumer
import java.util.concurrent.Executor

/**
 * androidx.window's WindowBackend (internal there): delivers an activity's layout changes to
 * registered callbacks.
 */
interface WindowBackend {
    /**
     * Layout changes reach the callback on the given executor, not on the calling thread.
     */
    fun registerLayoutChangeCallback(context: Context, executor: Executor, callback: Consumer<WindowLayoutInfo>)

    /**
     * Takes the same Consumer instance that was passed to registration.
     */
    fun unregisterLayoutChangeCallback(callback: Consumer<WindowLayoutInfo>)
}
