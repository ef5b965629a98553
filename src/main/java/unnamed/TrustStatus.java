package unnamed;

/** The watch's TRUST status: state, bytes received, and a chunk of its payload. */
public final class TrustStatus {
    public final TrustState state;
    public final int received;
    public final int total;
    public final int offset;
    public final byte[] chunk;

    /**
     * The chunk array is stored as given, not copied, so later writes to it show through here.
     */
    public TrustStatus(TrustState state, int received, int total, int offset, byte[] chunk) {
        this.state = state;
        this.received = received;
        this.total = total;
        this.offset = offset;
        this.chunk = chunk;
    }
}
