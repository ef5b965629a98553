/*
 * Turns Android GATT callbacks into event objects offered to the owning `BleTransport`'s `events`
 * queue, so the transport consumes connection, MTU, discovery, write and read outcomes in arrival
 * order. Each callback only offers to the queue and returns. Read values are copied before
 * queuing, so later changes to the characteristic or the platform's array do not alter a queued
 * event.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;


public final class BleGattCallback extends BluetoothGattCallback {
    public final BleTransport transport;

    public BleGattCallback(BleTransport transport) {
        this.transport = transport;
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.transport.events.offer(new WrittenResult(status));
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BluetoothGatt current = this.transport.gatt;
        // State changes from a `BluetoothGatt` other than the stored one are dropped. Before a
        // gatt is stored, every caller's event is accepted.
        if (current == null || gatt == current) {
            // Only a successful status in the connected state counts as connected. Every other pair
            // becomes a DisconnectedEvent carrying the status.
            this.transport.events.offer(status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED ? ConnectedEvent.INSTANCE : new DisconnectedEvent(status));
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        this.transport.events.offer(new MtuChangedEvent(mtu, status));
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        this.transport.events.offer(new ServicesDiscoveredEvent(status));
    }

    /**
     * This is the overload Android 13 and later calls with the value passed directly.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        LinkedBlockingQueue events = this.transport.events;
        byte[] copy = Arrays.copyOf(value, value.length);
        events.offer(new ReadEvent(status, copy));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // On TIRAMISU and later the value-array overload reports the read, so returning here keeps
        // one `ReadEvent` per read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        LinkedBlockingQueue events = this.transport.events;
        byte[] value = characteristic.getValue();
        // A null value becomes an empty array, so `ReadEvent` always receives a non-null array.
        events.offer(new ReadEvent(status, value != null ? Arrays.copyOf(value, value.length) : new byte[0]));
    }
}
