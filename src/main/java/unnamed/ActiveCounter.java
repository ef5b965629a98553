package unnamed;

/**
 * A compiler-merged holder class: it keeps the object it was made for, and, depending on the
 * caller, a request payload (TaskQueue), the database of a pending sqflite task (CompletionHolder)
 * or the key-event message channel (MultiHandler's key responder).
 */
public final class ActiveCounter {
    public final Object owner;
    public Object payload;
    public Object database;
    public Object channel;

    public ActiveCounter(Object owner) {
        this.owner = owner;
    }
}
