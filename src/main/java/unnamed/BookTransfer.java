package unnamed;

/** An encrypted book as it goes to the watch: the 80-byte header, then the body. */
public final class BookTransfer {
    /**
     * When built by BleUuids.createTransfer, the header is 80 bytes and its first four bytes hold
     * body.length.
     */
    public final byte[] header;
    public final byte[] body;

    public BookTransfer(byte[] header, byte[] body) {
        this.header = header;
        this.body = body;
    }
}
