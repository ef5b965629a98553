package unnamed;

/**
 * A record read by its value (ViewModelFactoryHolder.getValue).
 */
public final class ValueRecord extends Record {
    /**
     * Mutable and unset by the class, so it is null until assigned.
     */
    public Object value;
}
