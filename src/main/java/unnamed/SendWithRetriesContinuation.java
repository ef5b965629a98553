/*
 * Holds the state of NativeTransfer.sendWithRetries while it is suspended, including the label
 * that records where it stopped and the result it resumes with.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

/**
 * Continuation state for {@link NativeTransfer#sendWithRetries}.
 */
public final class SendWithRetriesContinuation extends ContinuationImpl
{
	public final NativeTransfer owner;
	public NativeTransfer state;
	public String key;
	public Function1 flow;
	public long timestamp;
	public int attempt;
	public int runState;
	public Object result;
	public int label;

	public SendWithRetriesContinuation(NativeTransfer owner, ContinuationImpl completion)
	{
		super(completion);
		this.owner = owner;
	}

	@Override
	public final Object invokeSuspend(Object result)
	{
		this.result = result;
		// Under the Kotlin continuation convention, the sign bit of label marks a resumption, and
		// sendWithRetries is re-entered with this object and null or zero for its other arguments.
		this.label |= Integer.MIN_VALUE;
		return owner.sendWithRetries(null, 0L, 0, null, this);
	}
}
