package unnamed;

/** The MTU request was answered. */
public final class MtuChangedEvent implements BleEvent {
    public final int mtu;
    /**
     * A GATT status; 0 (GATT_SUCCESS) means the mtu was granted.
     */
    public final int status;

    public MtuChangedEvent(int mtu, int status) {
        this.mtu = mtu;
        this.status = status;
    }
}
