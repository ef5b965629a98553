package unnamed;

/**
 * R8-made class behind KeyManagers.keyTemplateManager: the object Tink's ParametersParser.create builds for the
 * AES-CMAC type URL (its parse function is not in this code). Holds only what KeyManagers passes.
 */
public final class nm {
    public final com.google.crypto.tink.util.Bytes objectIdentifier;

    public nm(com.google.crypto.tink.util.Bytes objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }
}
