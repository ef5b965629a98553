package unnamed;

/**
 * Adds nothing beyond passing its source to AbstractWrapper.
 */
public final class WrapperNode extends AbstractWrapper {
   public WrapperNode(WrappedSource wrappedSource) {
      super(wrappedSource);
   }
}
