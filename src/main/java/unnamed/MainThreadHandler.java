package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Play services tasks' handler on a given looper, as HandlerExecutor builds it for the main looper.
 */
public final class MainThreadHandler extends Handler {
    /**
     * Only the looper reaches Handler, so messages run synchronously in queue order.
     */
    public MainThreadHandler(Looper looper, int kind, boolean async) {
        super(looper);
    }
}
