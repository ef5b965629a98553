package unnamed;

/**
 * R8-made class behind KeyManagers.parametersSerializer: the object Tink's ParametersSerializer.create builds for the
 * AES-CMAC parameters class (its serialize function is not in this code). Holds only what KeyManagers passes.
 */
public final class AesCmacParametersSerializer {
    /**
     * Stored as passed; nothing here checks that it is the AES-CMAC parameters class.
     */
    public final Class parametersClass;

    public AesCmacParametersSerializer(Class parametersClass) {
        this.parametersClass = parametersClass;
    }
}
