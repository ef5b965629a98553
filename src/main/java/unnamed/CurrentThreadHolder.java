/*
 * Gives each thread a lazily created event loop. The first call on a thread builds a
 * BlockingEventLoop bound to that thread and stores it in the ThreadLocal, and later calls on that
 * thread return whatever is stored there.
 */
package unnamed;

import kotlinx.coroutines.BlockingEventLoop;
import kotlinx.coroutines.EventLoop;

public abstract class CurrentThreadHolder {
    public static final ThreadLocal threadLocalRef = new ThreadLocal();

    public static EventLoop getCurrentThreadState() {
        ThreadLocal threadLocal = threadLocalRef;
        EventLoop existing = (EventLoop) threadLocal.get();
        if (existing != null) {
            return existing;
        }
        BlockingEventLoop created = new BlockingEventLoop(Thread.currentThread());
        threadLocal.set(created);
        return created;
    }
}
