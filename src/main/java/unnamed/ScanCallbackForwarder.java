/*
 * Turns Bluetooth LE scan callbacks into events on the transport's queue: a failure becomes a
 * ScanFailedEvent with its error code, a result a DeviceFoundEvent.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.concurrent.LinkedBlockingQueue;


public final class ScanCallbackForwarder
        extends ScanCallback
{
    public final BleTransport transport;

    public ScanCallbackForwarder(BleTransport transport) {
        this.transport = transport;
    }

    public final void onScanFailed(int errorCode) {
        this.transport.events.offer(new ScanFailedEvent(errorCode));
    }

    public final void onScanResult(int callbackType, ScanResult scanResult) {
        // callbackType is ignored, so every result enqueues an event; offer never blocks.
        LinkedBlockingQueue events = this.transport.events;
        BluetoothDevice device = scanResult.getDevice();
        events.offer(new DeviceFoundEvent(device));
    }
}
