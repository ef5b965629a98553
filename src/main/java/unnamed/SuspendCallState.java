package unnamed;

import java.io.Serializable;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

/**
 * Saved state for one suspended DataStoreImpl.performCall; the savedA to savedF fields keep its
 * locals across a suspension.
 */
public final class SuspendCallState extends ContinuationImpl {

  public Object savedA;
  public Object savedB;
  public Serializable savedC;
  public Ref.ObjectRef savedD;
  public boolean savedE;
  public int savedF;
  public Object result;
  public int resumeMask;
  public final DataStoreImpl owner;

  public SuspendCallState(DataStoreImpl receiverSession, ContinuationImpl completion) {
    super(completion);
    this.owner = receiverSession;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    // Setting the sign bit tells performCall it is being resumed, not entered fresh.
    this.resumeMask |= Integer.MIN_VALUE;
    return DataStoreImpl.performCall(this.owner, false, this);
  }
}
