package unnamed;

/** Play services' internal listener queued on a task (TaskQueue), told when the task completes. */
public interface ActionListener {
    /**
     * Receives the task itself, so the listener reads result or exception from it.
     */
    void onComplete(ActionEvent event);
}
