package unnamed;

/** The unidentified channel that SuspendContinuation keeps across a suspension. */
public interface SuspendedChannel {
}
