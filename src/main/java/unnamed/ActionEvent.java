package unnamed;

/** Play services' internal Task implementation, with the state fields the callers set: completion under the lock, its result, and the queue of listeners (TaskQueue). */
public final class ActionEvent {
    public final Object lock = new Object();
    public boolean complete;
    public Object result;
    public Exception exception;
    /**
     * Declared as Object but always a TaskQueue, set once here.
     */
    public final Object listeners = new TaskQueue();
}
