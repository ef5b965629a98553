package unnamed;

/** Service discovery ended with this status. */
public final class ServicesDiscoveredEvent implements BleEvent {
    /**
     * status is the GATT status of the discovery; 0 means success.
     */
    public final int status;

    public ServicesDiscoveredEvent(int status) {
        this.status = status;
    }
}
