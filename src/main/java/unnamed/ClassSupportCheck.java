package unnamed;

/**
 * protobuf-lite MessageInfoFactory's isSupported (package-private there).
 */
public interface ClassSupportCheck {
    /**
     * Answers whether cls is a type this check accepts.
     */
    boolean isSupported(Class cls);
}
