package unnamed;

/**
 * protobuf-lite MessageInfoFactory's messageInfoFor (package-private there).
 */
public interface InstanceProvider {
    ProvidedInstance createUnsupported(Class cls);
}
