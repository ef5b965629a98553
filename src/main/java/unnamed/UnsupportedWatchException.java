package unnamed;

/** The watch app is too old for this phone app (no authenticated save receipt). */
public final class UnsupportedWatchException extends RuntimeException {
    /**
     * The message goes to RuntimeException unchanged and is what getMessage returns.
     */
    public UnsupportedWatchException(String message) {
        super(message);
    }
}
