/*
 * Continuation frame for a suspended CollectSource.collect, in which savedA to savedD keep its
 * locals across a suspension. invokeSuspend stores the resumed value, sets the sign bit of
 * resumeMask and re-enters collect with this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendResumeState extends ContinuationImpl {

  public CollectSource savedA;
  public Object savedB;
  public Object savedC;
  public Collector savedD;
  public Object result;
  public int resumeMask;
  public final CollectSource owner;

  public SuspendResumeState(CollectSource source, ContinuationImpl completion) {
    super(completion);
    this.owner = source;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    this.resumeMask |= Integer.MIN_VALUE;
    return this.owner.collect(null, this);
  }
}
