package unnamed;

/**
 * Linked waiter node; the no-argument constructor records the calling thread.
 */
public final class ThreadWaiter {
    /**
     * The sentinel records no thread.
     */
    public static final ThreadWaiter sentinel = new ThreadWaiter(0);
    public volatile Thread thread;
    public volatile ThreadWaiter next;

    public ThreadWaiter() {
        LockSupportHelper.atomicHelper.putThread(this, Thread.currentThread());
    }

    // Creates a waiter without recording the current thread.
    public ThreadWaiter(int i) {
    }
}
