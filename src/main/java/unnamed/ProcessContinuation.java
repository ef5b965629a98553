/*
 * A continuation object for DataStoreImpl.process. When resumed, it records the result, sets the
 * top bit of state and calls process again with itself, so process can read result, state and
 * saved to carry on.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl {
    public SuspendedValue saved;
    public Object result;
    public int state;
    public final DataStoreImpl session;

    public ProcessContinuation(DataStoreImpl c, ContinuationImpl continuation) {
        super(continuation);
        this.session = c;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.session.process(null, false, this);
    }
}
