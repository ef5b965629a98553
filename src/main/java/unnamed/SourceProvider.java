package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Supplies the default message instance.
 */
public interface SourceProvider {
  GeneratedMessageLite getSource();
}
