package unnamed;

import com.google.protobuf.Internal;

/**
 * Marker type that adds nothing to Internal.ProtobufList.
 */
public interface ApiClientCallbacks extends Internal.ProtobufList {
}
