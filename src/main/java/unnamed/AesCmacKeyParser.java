package unnamed;

/**
 * R8-made class behind KeyManagers.keyParser: the object Tink's KeyParser.create builds for the AES-CMAC type
 * URL and its parse function (a MergedLambda). Holds only what KeyManagers passes.
 */
public final class AesCmacKeyParser {
    /**
     * Both fields are stored as passed; this class neither checks nor copies them.
     */
    public final com.google.crypto.tink.util.Bytes objectIdentifier;
    public final MergedLambda function;

    public AesCmacKeyParser(com.google.crypto.tink.util.Bytes objectIdentifier, MergedLambda function) {
        this.objectIdentifier = objectIdentifier;
        this.function = function;
    }
}
