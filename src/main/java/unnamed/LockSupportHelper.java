package unnamed;

/**
 * androidx.concurrent AbstractResolvableFuture.AtomicHelper (private there): writes a waiter's thread.
 */
public abstract class LockSupportHelper {
    /**
     * One instance shared by all callers; it holds no state of its own.
     */
    public static final LockSupportHelper atomicHelper = new NoOpDelegate();

    public void putThread(ThreadWaiter waiter, Thread thread) {
        waiter.thread = thread;
    }
}
