package unnamed;

/** Wrapper around a [ProtoMessage] that supports [clone]. */
public final class CopyableNode extends AbstractWrapper implements SourceProvider {
   public CopyableNode(ProtoMessage message) {
      super(message);
   }

   @Override
   public ProtoMessage getSource() { return this.source; }

   /**
    * Copies through duplicate() rather than the field-by-field Object.clone.
    */
   @Override
   public Object clone() { return duplicate(); }
}
