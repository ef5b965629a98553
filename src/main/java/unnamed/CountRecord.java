package unnamed;

/**
 * A record read by its count (ViewModelFactoryHolder.getValue).
 */
public final class CountRecord extends Record {
    /**
     * Mutable and unsynchronized; a new record reads 0 until assigned.
     */
    public int count;
}
