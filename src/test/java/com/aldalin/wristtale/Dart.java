package com.aldalin.wristtale;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import unnamed.EnvelopeCodec;
import unnamed.FlutterException;

/** Plays Dart's part against a started MainActivity: calls its channels and records what native code sends. */
public final class Dart {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final List<Event> events = new CopyOnWriteArrayList<>();
    /** Told of each message native code sends to Dart, as it comes (the start prints them). */
    public java.util.function.Consumer<Event> onEvent;

    public static final class Event {
        public final String channel;
        public final String method;
        public final Object args;

        Event(String channel, String method, Object args) {
            this.channel = channel;
            this.method = method;
            this.args = args;
        }
    }

    public static final class Reply {
        public final String kind;
        public final Object value;
        public final String code;
        public final String message;

        Reply(String kind, Object value, String code, String message) {
            this.kind = kind;
            this.value = value;
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            return "success".equals(kind) ? "success " + value : "error".equals(kind) ? "error " + code + " " + message : kind;
        }
    }

    public Dart() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        executor().setDartSide((channel, message, reply) -> {
            message.order(ByteOrder.nativeOrder());
            Event event;
            if (message.get(0) == 7) {
                MethodCall call = EnvelopeCodec.INSTANCE.decodeMethodCall(message);
                event = new Event(channel, call.method, call.arguments);
            } else {
                // An event channel's event is a success or error envelope.
                try {
                    event = new Event(channel, "event", EnvelopeCodec.INSTANCE.decodeEnvelope(message));
                } catch (FlutterException e) {
                    event = new Event(channel, "error", e.code + " " + e.getMessage());
                }
            }
            events.add(event);
            if (onEvent != null) {
                onEvent.accept(event);
            }
            reply.reply(null);
        });
    }

    public DartExecutor executor() {
        return activity.getFlutterEngine().getDartExecutor();
    }

    /** Sends the call from the main thread, then runs the main looper until the reply comes. */
    public Reply call(String channel, String method, Object args) {
        return call(channel, method, args, 20_000);
    }

    public Reply call(String channel, String method, Object args, long timeoutMs) {
        AtomicReference<Reply> answer = new AtomicReference<>();
        ByteBuffer message = EnvelopeCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args));
        executor().handleMessageFromDart(channel, message, data -> answer.set(decode(data)));
        if (!idleUntil(() -> answer.get() != null, timeoutMs)) {
            throw new AssertionError("no reply to " + channel + " " + method + " within " + timeoutMs + " ms");
        }
        return answer.get();
    }

    /** Sends a BasicMessageChannel message in the channel's codec, runs the main looper until the reply comes, and returns it decoded. */
    public Object send(String channel, MessageCodec<Object> codec, Object message) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        executor().handleMessageFromDart(channel, codec.encodeMessage(message), data -> answer.set(new Object[] {codec.decodeMessage(data)}));
        if (!idleUntil(() -> answer.get() != null, 20_000)) {
            throw new AssertionError("no reply to a message on " + channel);
        }
        return answer.get()[0];
    }

    static Reply decode(ByteBuffer data) {
        if (data == null) {
            return new Reply("notImplemented", null, null, null);
        }
        try {
            return new Reply("success", EnvelopeCodec.INSTANCE.decodeEnvelope(data), null, null);
        } catch (FlutterException e) {
            return new Reply("error", e.details, e.code, e.getMessage());
        }
    }

    /** The services the host runs, by class: a service started again gets the new intent. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /** Does what Android does for the services the app started: creates each once and hands it the intent. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null || service.get().getApplication() != RuntimeEnvironment.getApplication()) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            } else {
                service.withIntent(intent);
            }
            service.startCommand(0, ++startId);
        }
    }

    /**
     * Runs the main looper, its clock going on with the real time, and the services started,
     * while background threads work, until the condition holds or the time is up.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        ShadowLooper main = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
        long last = System.currentTimeMillis();
        while (true) {
            runStartedServices();
            long now = System.currentTimeMillis();
            main.idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The events sent on a channel so far, of one method. */
    public List<Event> events(String channel, String method) {
        List<Event> out = new CopyOnWriteArrayList<>();
        for (Event e : events) {
            if (e.channel.equals(channel) && e.method.equals(method)) {
                out.add(e);
            }
        }
        return out;
    }
}
