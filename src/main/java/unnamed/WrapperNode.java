package unnamed;

/**
 * Adds nothing beyond passing its source to AbstractWrapper2.
 */
public final class WrapperNode extends AbstractWrapper2 {
   public WrapperNode(WrappedSource wrappedSource) {
      super(wrappedSource);
   }
}
