package unnamed;

/** The GATT connection is up. */
public final class ConnectedEvent implements BleEvent {
    /**
     * Carries no data, so one shared instance serves every connection.
     */
    public static final ConnectedEvent INSTANCE = new ConnectedEvent();

    private ConnectedEvent() {
    }
}
