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
public final class IncomingStreamRequestHandler implements BinaryMessenger.BinaryMessageHandler {
    public final AtomicReference<EventSink> activeSink = new AtomicReference<>(null);
    public final EventChannel channel;
    private final EventChannel.StreamHandler handler;

    public IncomingStreamRequestHandler(EventChannel channel, EventChannel.StreamHandler handler) {
        this.channel = channel;
        this.handler = handler;
    }

    @Override
    public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        MethodCall call = channel.codec.decodeMethodCall(message);
        if ("listen".equals(call.method)) {
            EventSink sink = new EventSink(this);
            if (activeSink.getAndSet(sink) != null) {
                handler.onCancel(null);
            }
            handler.onListen(call.arguments, sink);
            reply.reply(channel.codec.encodeSuccessEnvelope(null));
        } else if ("cancel".equals(call.method)) {
            if (activeSink.getAndSet(null) != null) {
                handler.onCancel(call.arguments);
                reply.reply(channel.codec.encodeSuccessEnvelope(null));
            } else {
                reply.reply(channel.codec.encodeErrorEnvelopeWithDetails("error", "No active stream to cancel", null));
            }
        } else {
            reply.reply(null);
        }
    }
}
