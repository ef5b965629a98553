package unnamed;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/** Merged Runnable class; kind 3 sends one event to Dart on the sink channel. */
public final class StateDispatchTask implements Runnable {
    public final MethodChannel sink;
    public final String method;
    public final Map args;
    public final int kind;

    public StateDispatchTask(MethodChannel sink, String method, Map args, int kind) {
        this.sink = sink;
        this.method = method;
        this.args = args;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Flutter channels must be called on the main thread, so this is posted there.
        try {
            sink.invokeMethod(method, args);
        } catch (Exception e) {
            System.out.println("[WT-SYNC][NativeTransfer] " + method + " not delivered: " + e.getMessage());
        }
    }
}
