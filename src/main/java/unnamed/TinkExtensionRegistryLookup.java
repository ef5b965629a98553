/*
 * Looks up the shaded protobuf ExtensionRegistry class in Tink once, at class load, and stores
 * null when it is not on the classpath.
 */
package unnamed;

public abstract class TinkExtensionRegistryLookup {
    public static final Class extensionRegistryClass;

    static {
        Class<?> cls;
        try {
            cls = Class.forName("com.google.crypto.tink.shaded.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        extensionRegistryClass = cls;
    }
}
