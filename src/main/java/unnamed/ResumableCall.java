package unnamed;

import kotlin.coroutines.Continuation;

/** The unidentified suspending call that SuspendContinuation is the frame of; it is re-entered with its frame. */
public interface ResumableCall {
    /**
     * Returns the result, or the suspension marker when the call suspends.
     */
    Object invoke(Object argument, Continuation continuation);
}
