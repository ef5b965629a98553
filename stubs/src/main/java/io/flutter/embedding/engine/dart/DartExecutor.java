// Stand-in for the Flutter embedding's DartExecutor: routes channel messages between native
// handlers and the Dart side. Dart is not run here: whoever plays Dart's part (the start script,
// the tests) sends through handleMessageFromDart and listens with setDartSide.
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    public final BinaryMessenger binaryMessenger = this;
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private volatile DartSide dartSide;

    public interface DartSide {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    public void setDartSide(DartSide side) {
        this.dartSide = side;
    }

    /** A message from Dart to the handler set on the channel; unhandled ones are answered with null. */
    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler;
        synchronized (handlers) {
            handler = handlers.get(channel);
        }
        AtomicBoolean done = new AtomicBoolean();
        BinaryReply once = data -> {
            if (!done.compareAndSet(false, true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (data != null) {
                data.rewind();
            }
            reply.reply(data);
        };
        if (handler == null) {
            once.reply(null);
        } else {
            if (message != null) {
                message.rewind();
            }
            handler.onMessage(message, once);
        }
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        DartSide side = dartSide;
        if (message != null) {
            message.rewind();
        }
        // With no Dart side set, a callback is answered with null at once and a message without
        // one is dropped; Flutter hands every message to the native engine.
        if (side != null) {
            side.onMessage(channel, message, callback != null ? callback : reply -> { });
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
