package unnamed;

/**
 * R8-made class behind KeyManagers.keyTemplate: the object Tink's KeyParser.create builds for the AES-CMAC type
 * URL and its parse function (the Z0 lambda). Holds only what KeyManagers passes.
 */
public final class Wg {
    public final com.google.crypto.tink.util.Bytes objectIdentifier;
    public final Z0 function;

    public Wg(com.google.crypto.tink.util.Bytes objectIdentifier, Z0 function) {
        this.objectIdentifier = objectIdentifier;
        this.function = function;
    }
}
