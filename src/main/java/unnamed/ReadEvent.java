package unnamed;

/** A characteristic read ended with this status and value. */
public final class ReadEvent implements BleEvent {
    public final int status;
    /**
     * value holds the bytes read; status is the read's GATT status.
     */
    public final byte[] value;

    public ReadEvent(int status, byte[] value) {
        this.status = status;
        this.value = value;
    }
}
