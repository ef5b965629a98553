package unnamed;

import android.bluetooth.BluetoothDevice;

/** The scan found a watch advertising the book service. */
public final class DeviceFoundEvent implements BleEvent {
    /**
     * The scanned device, kept as given for the event's handler.
     */
    public final BluetoothDevice device;

    public DeviceFoundEvent(BluetoothDevice device) {
        this.device = device;
    }
}
