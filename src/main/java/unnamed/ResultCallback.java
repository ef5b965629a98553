package unnamed;

/** Play services' internal task completion source as the queued calls use it: completes its task once, with a result or an exception, then runs the task's listeners. */
public final class ResultCallback {
    public final ActionEvent task = new ActionEvent();

    public void setResult(Object result) {
        complete(result, null);
    }

    public void setException(Exception exception) {
        complete(null, exception);
    }

    private void complete(Object result, Exception exception) {
        // The state changes under the task's lock; the listeners are drained only after it is
        // released.
        synchronized (task.lock) {
            // A second completion throws, so a task never gets both a result and an exception.
            if (task.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            task.complete = true;
            task.result = result;
            task.exception = exception;
        }
        ((TaskQueue) task.listeners).drain(task);
    }
}
