package unnamed;

/**
 * R8-made class behind KeyManagers.keyManager: the object Tink's ParametersSerializer.create builds for the
 * AES-CMAC parameters class (its serialize function is not in this code). Holds only what KeyManagers passes.
 */
public final class om {
    public final Class parametersClass;

    public om(Class parametersClass) {
        this.parametersClass = parametersClass;
    }
}
