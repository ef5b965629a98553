// Stand-in for the Flutter embedding's EventChannel: a stream of events to Dart, started and
// stopped by Dart's "listen" and "cancel" calls (handled by unnamed.IncomingStreamRequestHandler, sent by unnamed.EventSink).
package io.flutter.plugin.common;

import unnamed.EnvelopeCodec;
import unnamed.EventSink;
import unnamed.IncomingStreamRequestHandler;

public final class EventChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final MethodCodec codec;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
        this.codec = EnvelopeCodec.INSTANCE;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamRequestHandler(this, handler));
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }
}
