package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/** Wrapper around a [GeneratedMessageLite] that supports [clone]. */
public final class CopyableNode extends GeneratedMessageLite.Builder implements SourceProvider {
   public CopyableNode(GeneratedMessageLite message) {
      super(message);
   }

   @Override
   public GeneratedMessageLite getSource() { return this.getDefaultInstanceForType(); }

   /**
    * Copies through the builder's own clone rather than the field-by-field Object.clone.
    */
   @Override
   public GeneratedMessageLite.Builder clone() { return super.clone(); }
}
