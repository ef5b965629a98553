package unnamed;

public abstract class CurrentThreadHolder {
    public static final ThreadLocal threadLocalRef = new ThreadLocal();

    /**
     * Creates a loop for the calling thread on first use and returns that same one on later calls
     * from the thread.
     */
    public static ThreadEventLoop getCurrentThreadState() {
        ThreadLocal threadLocal = threadLocalRef;
        ThreadEventLoop existing = (ThreadEventLoop) threadLocal.get();
        if (existing != null) {
            return existing;
        }
        BlockingThreadLoop created = new BlockingThreadLoop(Thread.currentThread());
        threadLocal.set(created);
        return created;
    }
}
