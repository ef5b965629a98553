package unnamed;

/**
 * A compiler-made Runnable class shared by several lambdas, told apart by kind. Kind 8 hands a
 * result to MainThreadResult's delegate on the main thread.
 */
public final class ResultRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public ResultRunnable(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                ((MainThreadResult) target).delegate.success(value);
                break;
            default:
                break;
        }
    }
}
