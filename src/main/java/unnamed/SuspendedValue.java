package unnamed;

/**
 * A value DataStoreImpl keeps across a suspension of process (SuspendContinuation2.saved).
 */
public final class SuspendedValue {
}
