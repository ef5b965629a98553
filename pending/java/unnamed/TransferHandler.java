package unnamed;

/**
 * Continuation that also starts a transfer and receives its final value.
 */
public interface TransferHandler extends Continuation {
    ResumeToken transfer(Object value, SuspendSource source);

    void onFinished(Object value);
}
