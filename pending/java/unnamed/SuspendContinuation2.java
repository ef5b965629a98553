package unnamed;

public final class SuspendContinuation2 extends ContinuationBase {
    public SuspendedValue saved;
    public Object result;
    public int state;
    public final ReceiverSession session;

    public SuspendContinuation2(ReceiverSession c, ContinuationBase continuation) {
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
