package unnamed;

/** The local store of remembered watches cannot be read or written. */
public final class TrustStoreException extends RuntimeException {
    /**
     * Carries no message or cause, so only its type tells the failure.
     */
    public TrustStoreException() {
    }
}
