package unnamed;

/** The unidentified receiver that KeyEventTask hands a key's timing to. */
public interface KeyDispatcher {
    void dispatch(boolean handled, Object value, long timestamp, long eventTime);
}
