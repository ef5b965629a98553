package unnamed;

/**
 * A record read by its key (ViewModelFactoryHolder.getValue).
 */
public final class KeyedRecord extends Record {
    public Object key;
}
