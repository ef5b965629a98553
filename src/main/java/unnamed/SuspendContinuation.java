/*
 * Continuation that stores its resume value in result, marks state as resumed, and re-enters the
 * owner's invoke with itself as the second argument. It returns whatever that call returns.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
   public final ResumableCall owner;
   public SuspendedChannel channel;
   public Object result;
   public int state;

   public SuspendContinuation(ResumableCall owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // high bit marks the call as resumed
      this.state |= Integer.MIN_VALUE;
      return this.owner.invoke(null, this);
   }
}
