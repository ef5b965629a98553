package unnamed;

import android.util.Log;

import dev.fluttercommunity.plus.wakelock.ToggleMessage;
import dev.fluttercommunity.plus.wakelock.WakelockPlusPlugin;
import io.flutter.plugin.common.BasicMessageChannel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The compiler-made message handlers of WakelockApiSetup.setUp (wakelock_plus's Pigeon
 * WakelockPlusApi): kind 0 answers toggle, kind 1 isEnabled. The reply is [result], or
 * [error class, error text, details] when the plugin throws.
 */
public final class ChannelHandler implements BasicMessageChannel.MessageHandler<Object> {
    public final WakelockPlusPlugin api;
    public final int kind;

    public ChannelHandler(WakelockPlusPlugin api, int kind) {
        this.api = api;
        this.kind = kind;
    }

    @Override
    public void onMessage(Object message, ChannelReply reply) {
        List<Object> wrapped;
        // Every Throwable, including a ClassCastException from a message that is not a list led by
        // a ToggleMessage, becomes the three-item error reply instead of escaping.
        try {
            if (kind == 0) {
                api.toggle((ToggleMessage) ((List<?>) message).get(0));
                // Toggle has no result, so success is a one-item list holding null.
                wrapped = Collections.singletonList(null);
            } else {
                wrapped = Collections.singletonList(api.isEnabled());
            }
        } catch (Throwable e) {
            wrapped = Arrays.asList(e.getClass().getSimpleName(), e.toString(),
                    "Cause: " + e.getCause() + ", Stacktrace: " + Log.getStackTraceString(e));
        }
        // Both paths reply exactly once.
        reply.onResult(wrapped);
    }
}
