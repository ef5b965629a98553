package unnamed;

/** Pairing with the watch's code failed; unsupported when the watch has no pairing characteristic. */
public final class PairingException extends RuntimeException {
    public final boolean unsupported;

    public PairingException(boolean unsupported) {
        // False covers every other pairing failure, including a wrong code.
        this.unsupported = unsupported;
    }
}
