package unnamed;

/**
 * The watch's receive phase; code is the byte the watch sends in its status.
 */
public enum Phase {
    /**
     * The explicit code goes on the wire, not the ordinal, so reordering keeps the wire values.
     */
    WAITING(0),
    HEADER(1),
    RECEIVING(2),
    IMPORTED(3),
    FAILED(4);

    public final int code;

    Phase(int code) {
        this.code = code;
    }
}
