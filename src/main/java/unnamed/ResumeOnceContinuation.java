/*
 * Coroutine scope that hands its result back to the caller's continuation, with an atomic decision
 * flag settling the race between completing and suspending.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;
import kotlinx.coroutines.internal.ScopeCoroutine;

public final class ResumeOnceContinuation extends ScopeCoroutine {

   public ResumeOnceContinuation(Continuation continuation, CoroutineContext context) {
      super(context, continuation);
   }

   @Override
   public void afterCompletion(Object obj) {
      afterResume(obj);
   }

   @Override
   public void afterResume(Object obj) {
      // Completion while still undecided swaps 0 for 2 and returns without dispatching. If the
      // state is already suspended (1), the loop exits and resumes the caller. Any other state,
      // such as a second resume, throws.
      while (true) {
         var state = decisionUpdater.get(this);
         if (state == 0) {
            if (decisionUpdater.compareAndSet(this, 0, 2)) return;
         } else {
            if (state == 1) break;
            throw new IllegalStateException("Already resumed");
         }
      }
      // The completion state is turned back into a result for uCont, then resumed through that
      // continuation's interceptor with cancellation support.
      DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(uCont), CompletionStateKt.recoverResult(obj, uCont));
   }

   // Decision state: 0 = undecided, 1 = suspended, 2 = resumed.
   public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(ResumeOnceContinuation.class, "_decision$volatile");

   private volatile int _decision$volatile;
}
