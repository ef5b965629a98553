package unnamed;

/**
 * A compiler-made Runnable class; kind 6 tells MainThreadResult's delegate, on the main thread,
 * that the method is not implemented.
 */
public final class DelayedStopTask implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedStopTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Only kind 6 acts, and target must then be a MainThreadResult; any other kind is a no-op.
        switch (kind) {
            case 6:
                ((MainThreadResult) target).delegate.notImplemented();
                break;
            default:
                break;
        }
    }
}
