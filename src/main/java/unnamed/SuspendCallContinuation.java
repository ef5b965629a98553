/*
 * Continuation frame for a suspended openWatchApp call on a ConnectIqHolder.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallContinuation extends ContinuationImpl {
    /**
     * value, name and tag keep the call's state across a suspension.
     */
    public Object value;
    public String name;
    public String tag;
    public Object result;
    public int label;
    public final ConnectIqHolder target;

    public SuspendCallContinuation(ConnectIqHolder connectIqHolder, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.target = connectIqHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label lets openWatchApp recognise this frame as resumed and reuse it.
        this.label |= Integer.MIN_VALUE;
        return this.target.openWatchApp(null, null, null, this);
    }
}
