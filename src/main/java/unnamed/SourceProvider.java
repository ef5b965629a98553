package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Supplies the Me source object.
 */
public interface SourceProvider {
  GeneratedMessageLite getSource();
}
