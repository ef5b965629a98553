package unnamed;

/** An event that the Bluetooth callbacks put on BleTransport's queue. */
public interface BleEvent {
}
