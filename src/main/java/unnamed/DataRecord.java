package unnamed;

/**
 * A record read by its data (ViewModelFactoryHolder.getValue).
 */
public final class DataRecord extends Record {
    /**
     * Null until set, and any type may be stored.
     */
    public Object data;
}
