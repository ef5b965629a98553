/*
 * A `Runnable` whose job is chosen by `kind`. Kind 0 calls `MainActivity.copySharedFile` with
 * path, name and error references and a Flutter result. Kind 1 builds a message from a device, a
 * slot and received data, and offers it to `WatchTransferBridge` first. Only if the bridge does
 * not consume it does kind 1 send it to Dart as `onDeviceMessage` on the activity's channel,
 * logging success or failure tagged with the slot.
 */
package unnamed;

import com.garmin.android.connectiq.IQDevice;
import com.aldalin.wristtale.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;
import java.util.List;
import java.util.Map;

public final class SharedFileCopyTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    /**
     * Fields are typed broadly because each kind stores different things. Kind 0 keeps path, name,
     * error and a `MethodChannel.Result`; kind 1 keeps a device, a slot string, a message list and
     * a status.
     */
    public final Object device;
    public final Object payload;
    public final Object result;
    public final Serializable slot;

    public SharedFileCopyTask(IQDevice device, String slot, List messageData, Object status, MainActivity activity) {
        this.kind = 1;
        this.device = device;
        this.slot = slot;
        this.payload = messageData;
        // In kind 1, `status` is only printed, in the log line written when the bridge consumes
        // the message.
        this.result = status;
        this.activity = activity;
    }

    public SharedFileCopyTask(MainActivity activity, Ref.ObjectRef path, Ref.ObjectRef name, Ref.ObjectRef error, MethodChannel.Result result) {
        this.kind = 0;
        this.activity = activity;
        this.device = path;
        this.slot = name;
        this.payload = error;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.copySharedFile(this.activity, (Ref.ObjectRef) this.device, (Ref.ObjectRef) this.slot, (Ref.ObjectRef) this.payload, (MethodChannel.Result) this.result);
                break;
            default:
                IQDevice device = (IQDevice) this.device;
                String slot = (String) this.slot;
                List messageData = (List) this.payload;
                Object status = this.result;
                // Only the first list element is sent as data; an empty list sends null. The device
                // id is sent as a string.
                Map message = MapsKt.mapOf(new Pair[]{new Pair("deviceId", String.valueOf(device.getDeviceIdentifier())), new Pair("slot", slot), new Pair("data", messageData.isEmpty() ? null : messageData.get(0))});
                // A true return means the native bridge handled the message, and nothing is
                // forwarded to Dart.
                if (WatchTransferBridge.handleNativeMessage(message)) {
                    System.out.println("[WT-SYNC][" + slot + "] <<< 原生传输已消费消息: type=" + status);
                    break;
                } else {
                    try {
                        // A new `MethodChannel` is created on each forward. Any exception from the
                        // engine lookup or the invoke is caught and logged rather than leaving
                        // `run`.
                        new MethodChannel(this.activity.getFlutterEngine().getDartExecutor().binaryMessenger, this.activity.CHANNEL).invokeMethod("onDeviceMessage", message);
                        System.out.println("[WT-SYNC][" + slot + "] <<< 转发成功");
                        break;
                    } catch (Exception e) {
                        System.out.println("[WT-SYNC][" + slot + "] <<< 转发失败: " + e.getMessage());
                        break;
                    }
                }
        }
    }
}
