package unnamed;

/**
 * Adds cloning and source access on top of the wrapped message.
 */
public final class CloneableWrapper extends AbstractWrapper implements SourceProvider {
   public CloneableWrapper(Me message) {
      super(message);
   }

   @Override
   public final Object clone() {
      // Cloning delegates to copy instead of Object.clone.
      return this.copy();
   }

   @Override
   public final Me getSource() {
      return this.source;
   }
}
