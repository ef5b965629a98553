package unnamed;

/** The watch's PAIRING status: state, round, bytes received, and a chunk of its reply. */
public final class PairingStatus {
    public final PairingState state;
    public final int round;
    public final int received;
    public final int offset;
    public final int total;
    public final byte[] chunk;

    /**
     * round arrives as a byte and is sign-extended, so values over 127 become negative.
     */
    public PairingStatus(PairingState state, byte round, int received, int offset, int total, byte[] chunk) {
        this.state = state;
        this.round = round;
        this.received = received;
        this.offset = offset;
        this.total = total;
        this.chunk = chunk;
    }
}
