package unnamed;

/**
 * A value DataStoreImpl keeps across a suspension of process (ProcessContinuation.saved).
 */
public final class SuspendedValue {
}
