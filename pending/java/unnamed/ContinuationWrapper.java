package unnamed;

public final class ContinuationWrapper implements Continuation, StackFrame {
   public final Continuation delegate;
   public final Transformer context;

   public ContinuationWrapper(Continuation delegate, Transformer context) {
      super();
      this.delegate = delegate;
      this.context = context;
   }

   /**
    * Exposes the delegate as the caller frame only when it is one; otherwise null.
    */
   @Override
   public final StackFrame getCallerFrame() {
      Object frame = this.delegate;
      if (frame instanceof StackFrame) {
         frame = (StackFrame) frame;
      } else {
         frame = null;
      }

      return (StackFrame) frame;
   }

   @Override
   public final Transformer getContext() {
      return this.context;
   }

   /**
    * Forwards the result unchanged; the stored context is used only by getContext.
    */
   @Override
   public final void resumeWith(Object result) {
      this.delegate.resumeWith(result);
   }
}
