package unnamed;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles Dart's "listen" and "cancel" calls on an EventChannel: "listen" makes a new EventSink the
 * current one and hands it to the stream handler, "cancel" drops the current sink.
 */
public final class K2 implements BinaryMessenger.BinaryMessageHandler {
    public final AtomicReference<EventSink> c = new AtomicReference<>(null);
    public final EventChannel d;
    private final EventChannel.StreamHandler handler;

    public K2(EventChannel channel, EventChannel.StreamHandler handler) {
        this.d = channel;
        this.handler = handler;
    }

    @Override
    public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        MethodCall call = d.codec.decodeMethodCall(message);
        if ("listen".equals(call.method)) {
            EventSink sink = new EventSink(this);
            if (c.getAndSet(sink) != null) {
                handler.onCancel(null);
            }
            handler.onListen(call.arguments, sink);
            reply.reply(d.codec.encodeSuccessEnvelope(null));
        } else if ("cancel".equals(call.method)) {
            if (c.getAndSet(null) != null) {
                handler.onCancel(call.arguments);
                reply.reply(d.codec.encodeSuccessEnvelope(null));
            } else {
                reply.reply(d.codec.encodeErrorEnvelopeWithDetails("error", "No active stream to cancel", null));
            }
        } else {
            reply.reply(null);
        }
    }
}
