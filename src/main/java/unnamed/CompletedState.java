/*
 * Holds a completion's exception and a handled flag stored as an int, so the shared updater can
 * change the flag atomically.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class CompletedState {
    /**
     * newUpdater finds the field by this exact string at class load and fails if the volatile int
     * field is renamed.
     */
    public static final AtomicIntegerFieldUpdater handledUpdater =
            AtomicIntegerFieldUpdater.newUpdater(CompletedState.class, "_handled$volatile");
    private volatile int _handled$volatile;
    public final Throwable exception;

    public CompletedState(Throwable exception, boolean handled) {
        this.exception = exception;
        this._handled$volatile = handled ? 1 : 0;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("[");
        sb.append(this.exception);
        sb.append("]");
        return sb.toString();
    }
}
