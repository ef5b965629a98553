/*
 * Lite message builder that also serves as a SourceProvider.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class LiteMessageWrapper extends GeneratedMessageLite.Builder implements SourceProvider {
    @Override
    public final GeneratedMessageLite.Builder clone() {
        return super.clone();
    }

    /**
     * Returns the default instance for the builder's type, not the message being built.
     */
    @Override
    public final GeneratedMessageLite getSource() {
        return getDefaultInstanceForType();
    }

    public LiteMessageWrapper(GeneratedMessageLite liteMessage) {
        super(liteMessage);
    }
}
