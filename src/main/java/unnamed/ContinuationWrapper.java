/*
 * Wraps a coroutine continuation so that resuming goes straight to the delegate while the context
 * reported is the separately supplied one. For coroutine stack walking, the delegate is exposed as
 * the caller frame when it is itself a stack frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public final class ContinuationWrapper implements Continuation, CoroutineStackFrame {
   public final Continuation delegate;
   public final CoroutineContext context;

   public ContinuationWrapper(Continuation delegate, CoroutineContext context) {
      super();
      this.delegate = delegate;
      this.context = context;
   }

   @Override
   public final CoroutineStackFrame getCallerFrame() {
      // A delegate that is not a stack frame yields null, which ends the frame chain at this
      // wrapper.
      Object frame = this.delegate;
      if (frame instanceof CoroutineStackFrame) {
         frame = (CoroutineStackFrame) frame;
      } else {
         frame = null;
      }

      return (CoroutineStackFrame) frame;
   }

   @Override
   public final CoroutineContext getContext() {
      return this.context;
   }

   @Override
   public final StackTraceElement getStackTraceElement() {
      // This wrapper contributes no stack trace element of its own.
      return null;
   }

   @Override
   public final void resumeWith(Object result) {
      this.delegate.resumeWith(result);
   }
}
