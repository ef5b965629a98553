package unnamed;

/** The remembered-watch trust exchange failed, or the remembered watch is not the one stored. */
public final class TrustException extends RuntimeException {
    /**
     * Carries no message or cause, so only its type tells the failure.
     */
    public TrustException() {
    }
}
