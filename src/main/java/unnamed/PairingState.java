package unnamed;

/** The watch's pairing state; the ordinal is the byte on the wire. */
public enum PairingState {
    /**
     * The ordinal is the wire byte, so new states go at the end.
     */
    IDLE,
    RECEIVING,
    READY,
    FAILED
}
