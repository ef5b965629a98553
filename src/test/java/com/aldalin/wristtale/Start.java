package com.aldalin.wristtale;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garmin.android.connectiq.GarminConnectApp;

import dev.fluttercommunity.plus.wakelock.IsEnabledMessage;
import dev.fluttercommunity.plus.wakelock.ToggleMessage;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.EnvelopeCodec;
import unnamed.WakelockApiSetup;

/**
 * The start: launches MainActivity under Robolectric and plays Dart's part from a script
 * (-Dcalls=FILE, one JSON object a line), printing each reply and each message native code sends to Dart.
 * Run with: mvn -q test -Dtest=Start -Dcalls=examples/local-send.jsonl
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ApkArchiveShadow.class)
public class Start {
    private static final long REPLY_TIMEOUT_MS = 120_000;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        if (file == null) {
            throw new IllegalArgumentException("give the script with -Dcalls=FILE");
        }
        // This is installed before new Dart() launches the activity.
        FakeAndroidKeyStore.install();
        Dart dart = new Dart();
        String filesDir = dart.activity.getFilesDir().getPath();
        dart.onEvent = event -> System.out.println("event " + event.channel + " " + event.method + " "
                + (event.method.equals("error") ? event.args : json(event.args)));
        ShadowActivity shadow = Shadows.shadowOf(dart.activity);
        AtomicInteger outstanding = new AtomicInteger();
        // The last request answered is held here, so each permission request is answered once.
        Object[] handledRequest = {null};
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // ${filesDir} is replaced in the raw line, before expansion and JSON parsing.
            JSONObject step = new JSONObject(BleWatch.expand(line.replace("${filesDir}", filesDir)));
            if (step.has("host")) {
                String action = step.getString("host");
                switch (action) {
                    case "grant":
                    case "deny": {
                        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                        // getLastRequestedPermission keeps returning the last request, so the same
                        // object means it was already answered.
                        if (request == null || request == handledRequest[0]) {
                            System.out.println("host " + action + ": no pending permission request");
                            break;
                        }
                        handledRequest[0] = request;
                        // Every permission in the request gets the same answer.
                        int[] results = new int[request.requestedPermissions.length];
                        for (int i = 0; i < results.length; i++) {
                            results[i] = action.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                        }
                        if (action.equals("grant")) {
                            // A grant is also recorded on the application, so later permission
                            // checks see it and not just the result callback.
                            Shadows.shadowOf(dart.activity.getApplication()).grantPermissions(request.requestedPermissions);
                        }
                        System.out.println("host " + action + " " + String.join(",", request.requestedPermissions));
                        // The host closes the permission dialog, as Android does before it answers.
                        org.robolectric.util.ReflectionHelpers.setField(dart.activity, "mHasCurrentPermissionsRequest", false);
                        dart.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                        break;
                    }
                    case "install": {
                        PackageInfo info = new PackageInfo();
                        info.packageName = step.getString("package");
                        // Play services needs signed packages of the right version. Other packages
                        // are installed with their name only.
                        if (info.packageName.equals("com.google.android.gms")) {
                            PlayServicesPackage.install(dart.activity);
                        } else if (info.packageName.equals(WeChatApp.PACKAGE)) {
                            WeChatApp.install(dart.activity.getApplication());
                        } else {
                            Shadows.shadowOf(dart.activity.getPackageManager()).installPackage(info);
                        }
                        System.out.println("host install " + info.packageName);
                        break;
                    }
                    case "file": {
                        // A file the user has, in the app's files folder.
                        java.io.File target = new java.io.File(filesDir, step.getString("name"));
                        target.getParentFile().mkdirs();
                        Files.write(target.toPath(), step.getString("text").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        System.out.println("host file " + target.getName());
                        break;
                    }
                    case "wait":
                        // This idles the main looper until wall-clock time passes. The extra
                        // second keeps idleUntil from timing out first.
                        long until = System.currentTimeMillis() + step.getLong("ms");
                        Dart.idleUntil(() -> System.currentTimeMillis() >= until, step.getLong("ms") + 1000);
                        break;
                    default:
                        // The watch stand-ins take their own actions (garmin-pair, garmin-watch-send ...).
                        @SuppressWarnings("unchecked")
                        Map<String, ?> map = (Map<String, ?>) plain(step);
                        // Each handler returns false for an action that is not its own, and ||
                        // stops at the first one that takes it.
                        System.out.println("host " + action + (GarminConnectApp.host(map) || BleWatch.host(map) || UpdateServer.host(dart.activity, map) ? "" : ": unknown action"));
                }
                Dart.idleUntil(() -> true, 0);
                continue;
            }
            String channel = step.getString("channel");
            if (step.has("message")) {
                // A message on a Pigeon API channel (the wakelock), in that API's codec.
                Object reply = dart.send(channel, PIGEON, pigeon(plain(step.get("message"))));
                System.out.println("reply " + channel + " -> " + json(pigeon(reply)));
                continue;
            }
            String method = step.getString("method");
            Object args = step.has("args") ? plain(step.get("args")) : null;
            boolean[] answered = {false};
            // The call is counted before sending, since the reply callback may run inside
            // handleMessageFromDart.
            outstanding.incrementAndGet();
            ByteBuffer message = EnvelopeCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args));
            dart.executor().handleMessageFromDart(channel, message, data -> {
                answered[0] = true;
                outstanding.decrementAndGet();
                System.out.println("reply " + channel + " " + method + " -> " + describe(data));
            });
            // Waits for the reply, unless the app is now waiting on the host (a permission request).
            Dart.idleUntil(() -> answered[0]
                    || (shadow.getLastRequestedPermission() != null && shadow.getLastRequestedPermission() != handledRequest[0]),
                    REPLY_TIMEOUT_MS);
        }
        // This waits for calls still open, such as those held behind a permission request.
        if (!Dart.idleUntil(() -> outstanding.get() == 0, REPLY_TIMEOUT_MS)) {
            System.out.println("no reply to " + outstanding.get() + " call(s)");
        }
    }

    /**
     * The wakelock API's own codec, so ToggleMessage and IsEnabledMessage are encoded as on the
     * Dart side.
     */
    @SuppressWarnings("unchecked")
    private static final MessageCodec<Object> PIGEON = (MessageCodec<Object>) WakelockApiSetup.codec.getValue();

    /** The Pigeon messages as JSON objects and back: {"enable": b} is a ToggleMessage, {"enabled": b} an IsEnabledMessage. */
    private static Object pigeon(Object value) {
        // Lists are converted item by item, since Pigeon messages and replies can be lists.
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(pigeon(item));
            }
            return list;
        }
        // Only a map with "enable" becomes a ToggleMessage. Any other value passes through
        // unchanged.
        if (value instanceof Map && ((Map<?, ?>) value).containsKey("enable")) {
            return new ToggleMessage((Boolean) ((Map<?, ?>) value).get("enable"));
        }
        if (value instanceof IsEnabledMessage) {
            return java.util.Collections.singletonMap("enabled", ((IsEnabledMessage) value).enabled);
        }
        return value;
    }

    private static String describe(ByteBuffer data) {
        Dart.Reply reply = Dart.decode(data);
        // Reply kinds other than success and error are printed by kind alone.
        return "success".equals(reply.kind) ? "success " + json(reply.value)
                : "error".equals(reply.kind) ? "error " + reply.code + " " + reply.message : reply.kind;
    }

    static Object plain(Object value) throws Exception {
        // JSONObject.NULL becomes Java null, so the codec sends null.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // LinkedHashMap keeps the key order that keys() gives.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return value;
    }

    static String json(Object value) {
        if (value == null) {
            return "null";
        }
        // Strings are quoted here because JSONObject.wrap returns a String unchanged and it would
        // print bare.
        if (value instanceof CharSequence) {
            return JSONObject.quote(value.toString());
        }
        Object wrapped = JSONObject.wrap(value);
        return String.valueOf(wrapped);
    }
}
