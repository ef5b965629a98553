package unnamed;

/** The GATT connection went down (or did not come up) with this status. */
public final class DisconnectedEvent implements BleEvent {
    /**
     * The GATT status as reported, not interpreted here.
     */
    public final int status;

    public DisconnectedEvent(int status) {
        this.status = status;
    }
}
