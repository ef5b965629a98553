package unnamed;

/** The watch's Wi-Fi endpoint speaks another version of the transfer. */
public final class VersionMismatchException extends RuntimeException {
    /**
     * The message is kept as given and returned by getMessage.
     */
    public VersionMismatchException(String message) {
        super(message);
    }
}
