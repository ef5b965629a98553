package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/**
 * Continuation frame for a suspended runRound call on the target registry.
 */
public final class RouteContinuation extends ContinuationImpl {
    public CryptoRegistry holder;
    public Mutex state;
    public Object result;
    public int label;
    public final CryptoRegistry target;

    public RouteContinuation(CryptoRegistry cryptoRegistry, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.target = cryptoRegistry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed frame for runRound to reuse.
        this.label |= Integer.MIN_VALUE;
        return this.target.runRound(this);
    }
}
