package unnamed;

/**
 * R8-made class behind KeyManagers.parametersParser: the object Tink's ParametersParser.create builds for the
 * AES-CMAC type URL (its parse function is not in this code). Holds only what KeyManagers passes.
 */
public final class AesCmacParametersParser {
    /**
     * Stored as passed; nothing here checks or copies the identifier.
     */
    public final com.google.crypto.tink.util.Bytes objectIdentifier;

    public AesCmacParametersParser(com.google.crypto.tink.util.Bytes objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }
}
