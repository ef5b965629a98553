package unnamed;

/** The watch's STATUS characteristic: phase, offset and an 8-byte fingerprint. */
public final class WatchStatus {
    public final Phase phase;
    public final int offset;
    public final byte[] fingerprint;

    /**
     * The fingerprint is stored as given, and its 8-byte length is not checked here.
     */
    public WatchStatus(Phase phase, int offset, byte[] fingerprint) {
        this.phase = phase;
        this.offset = offset;
        this.fingerprint = fingerprint;
    }
}
