package unnamed;

/**
 * R8-made class behind KeyManagers.keySerializer: the object Tink's KeySerializer.create builds for the
 * AES-CMAC key class (its serialize function is not in this code). Holds only what KeyManagers passes.
 */
public final class AesCmacKeySerializer {
    /**
     * Stored as passed; nothing here checks that it is the AES-CMAC key class.
     */
    public final Class keyClass;

    public AesCmacKeySerializer(Class keyClass) {
        this.keyClass = keyClass;
    }
}
