package unnamed;

/** The LE scan could not start. */
public final class ScanFailedEvent implements BleEvent {
    /**
     * The code is kept as reported, not mapped.
     */
    public final int errorCode;

    public ScanFailedEvent(int errorCode) {
        this.errorCode = errorCode;
    }
}
