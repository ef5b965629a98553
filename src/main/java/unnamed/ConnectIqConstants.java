package unnamed;

/**
 * What ConnectIqServiceProxy reads when a transact returns false: the leftover of the generated
 * binder stub's default implementation (Stub.getDefaultImpl()), which this app never sets.
 */
public final class ConnectIqConstants {
    /**
     * Reads 0, the int default, until something assigns it.
     */
    public static int fallback;
}
