package unnamed;

/** A task that DeferredRunner runs; unidentified. */
public interface Task {
    /**
     * Takes no arguments and returns nothing; DeferredRunner calls it.
     */
    void execute();
}
