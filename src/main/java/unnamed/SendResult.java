package unnamed;

/** What a finished Bluetooth send reports. */
public final class SendResult {
    public final int bytes;
    public final int mtu;
    /**
     * Durations are in milliseconds; bytes and mtu are as this send measured them.
     */
    public final long scanMs;
    public final long wireMs;
    public final int retries;

    public SendResult(int bytes, int mtu, long scanMs, long wireMs, int retries) {
        this.bytes = bytes;
        this.mtu = mtu;
        this.scanMs = scanMs;
        this.wireMs = wireMs;
        this.retries = retries;
    }
}
