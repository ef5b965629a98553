package unnamed;

/**
 * Stands in for the package-private protobuf runtime class whose static state ExtensionRegistryLite.getInstance
 * reads before anything else (the read only makes sure that class is initialized). Only {@code instance} is read.
 */
public final class Settings {
    /**
     * Created when the class loads; it carries no state.
     */
    public static final Settings instance = new Settings();
}
