/*
 * Continuation frame for a suspended emit call on a FilteringCollector.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    /**
     * savedCollector and savedValue hold emit's locals across a suspension.
     */
    public FilteringCollector savedCollector;
    public Object result;
    public int label;
    public Object savedValue;
    public final FilteringCollector collector;

    public EmitContinuation(FilteringCollector filteringCollector, Continuation continuation) {
        super(continuation);
        this.collector = filteringCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit on label tells emit that this frame is being resumed and should be
        // reused, not replaced.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
