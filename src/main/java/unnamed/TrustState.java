package unnamed;

/** What the watch's TRUST status carries; the ordinal is the byte on the wire. */
public enum TrustState {
    /**
     * Reordering these constants changes the byte each one stands for.
     */
    CHALLENGE,
    RECEIVING,
    READY
}
