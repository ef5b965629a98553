package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Adds cloning and source access on top of the wrapped message.
 */
public final class CloneableWrapper extends GeneratedMessageLite.Builder implements SourceProvider {
   public CloneableWrapper(GeneratedMessageLite message) {
      super(message);
   }

   @Override
   public final GeneratedMessageLite.Builder clone() {
      // Cloning goes through the builder's own clone instead of Object.clone.
      return super.clone();
   }

   @Override
   public final GeneratedMessageLite getSource() {
      return this.getDefaultInstanceForType();
   }
}
