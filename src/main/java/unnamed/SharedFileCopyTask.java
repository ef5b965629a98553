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

/**
 * Kind 0 copies a shared file and replies on a channel result. Kind 1 relays a device message to
 * native transfer or to Dart. Field types depend on kind.
 */
public final class SharedFileCopyTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object device;
    public final Object payload;
    public final Object result;
    public final Serializable slot;

    public SharedFileCopyTask(IQDevice iQDevice, String str, List list, Object obj, MainActivity mainActivity) {
        this.kind = 1;
        this.device = iQDevice;
        this.slot = str;
        this.payload = list;
        this.result = obj;
        this.activity = mainActivity;
    }

    public SharedFileCopyTask(MainActivity mainActivity, Ref.ObjectRef device, Ref.ObjectRef slot, Ref.ObjectRef payload, MethodChannel.Result result) {
        this.kind = 0;
        this.activity = mainActivity;
        this.device = device;
        this.slot = slot;
        this.payload = payload;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Ref.ObjectRef obj = (Ref.ObjectRef) this.payload;
                MainActivity.copySharedFile(this.activity, (Ref.ObjectRef) this.device, (Ref.ObjectRef) this.slot, obj, (MethodChannel.Result) this.result);
                break;
            default:
                MainActivity mainActivity = this.activity;
                IQDevice iQDevice = (IQDevice) this.device;
                String str = (String) this.slot;
                List list = (List) this.payload;
                Object obj2 = this.result;
                // Only the first list element is sent as data; an empty list sends null. The device
                // id is sent as a string.
                Map mapOfEntries = MapsKt.mapOf(new Pair[]{new Pair("deviceId", String.valueOf(iQDevice.getDeviceIdentifier())), new Pair("slot", str), new Pair("data", list.isEmpty() ? null : list.get(0))});
                // A message consumed by native transfer is never forwarded to Dart. The result
                // field is only logged here.
                if (WatchTransferBridge.handleNativeMessage(mapOfEntries)) {
                    System.out.println("[WT-SYNC][" + str + "] <<< 原生传输已消费消息: type=" + obj2);
                    break;
                } else {
                    try {
                        // A new channel is built for each message. A failed forward is printed and
                        // never rethrown.
                        new MethodChannel(mainActivity.getFlutterEngine().getDartExecutor().binaryMessenger, mainActivity.CHANNEL).invokeMethod("onDeviceMessage", mapOfEntries);
                        System.out.println("[WT-SYNC][" + str + "] <<< 转发成功");
                        break;
                    } catch (Exception e) {
                        System.out.println("[WT-SYNC][" + str + "] <<< 转发失败: " + e.getMessage());
                        break;
                    }
                }
        }
    }
}
