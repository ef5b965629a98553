package unnamed;

import kotlin.coroutines.Continuation;

/** The unidentified source whose suspending collect SuspendResumeState is the frame of. */
public interface CollectSource {
    /**
     * May return COROUTINE_SUSPENDED, and the result then comes through continuation.
     */
    Object collect(Object collector, Continuation continuation);
}
