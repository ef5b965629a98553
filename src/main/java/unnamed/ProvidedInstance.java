package unnamed;

/**
 * protobuf-lite MessageInfo (package-private there).
 */
public interface ProvidedInstance {
}
