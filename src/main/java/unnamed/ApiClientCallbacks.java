package unnamed;

import com.google.protobuf.Internal;

/**
 * Marker type that adds nothing to ApiClientLifecycle.
 */
public interface ApiClientCallbacks extends Internal.ProtobufList {
}
