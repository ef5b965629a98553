package unnamed;

/**
 * A compiler-made Runnable class; kind 1 hands an error to MainThreadResult's delegate on the main
 * thread.
 */
public final class ErrorRunnable implements Runnable {
    public final MainThreadResult target;
    public final String errorCode;
    public final String errorMessage;
    public final Object errorDetails;
    public final int kind;

    public ErrorRunnable(MainThreadResult target, String errorCode, String errorMessage, Object errorDetails, int kind) {
        this.target = target;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetails = errorDetails;
        this.kind = kind;
    }

    @Override
    public void run() {
        target.delegate.error(errorCode, errorMessage, errorDetails);
    }
}
