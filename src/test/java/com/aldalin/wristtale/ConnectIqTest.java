package com.aldalin.wristtale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.GarminConnectApp;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ConnectIqHolder;
import unnamed.EnvelopeCodec;
import unnamed.FlutterException;
import unnamed.WatchTransferBridge;

/** The Connect IQ device channel against the Connect IQ stand-in (GarminConnectApp, WatchApp). */
@RunWith(RobolectricTestRunner.class)
public class ConnectIqTest {
    static final String CHANNEL = "com.example.wristtale/connectiq";
    static final String GCM = "com.garmin.android.apps.connectmobile";
    static final long WATCH = 3141592653L;
    static final String READER_APP = "YOUR_READER_APP_ID";

    Dart dart;

    @Before
    public void setUp() {
        dart = start();
    }

    /** A started activity, the SDK state and the stand-in fresh, Garmin Connect installed, one watch with the reader app. */
    static Dart start() {
        GarminConnectApp.reset();
        ConnectIqHolder.INSTANCE.setConnectIQ(null);
        ConnectIqHolder.INSTANCE.setSdkReady(false);
        ConnectIqHolder.INSTANCE.getRegisteredDeviceIds().clear();
        WatchTransferBridge.activeTransfer = null;
        installGarminConnect();
        GarminConnectApp.pair(WATCH, "Fenix 7", READER_APP);
        return new Dart();
    }

    static void installGarminConnect() {
        PackageInfo gcm = new PackageInfo();
        gcm.packageName = GCM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gcm);
    }

    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A call whose answer waits on a timeout: the main looper's clock is moved on until the reply comes. */
    Dart.Reply callPastTimeout(String method, Object arguments) {
        AtomicReference<ByteBuffer> answer = new AtomicReference<>();
        boolean[] answered = {false};
        dart.executor().handleMessageFromDart(CHANNEL, EnvelopeCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                data -> {
                    answer.set(data);
                    answered[0] = true;
                });
        for (int i = 0; i < 100 && !answered[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("no reply to " + method, answered[0]);
        try {
            return new Dart.Reply("success", EnvelopeCodec.INSTANCE.decodeEnvelope(answer.get()), null, null);
        } catch (FlutterException e) {
            return new Dart.Reply("error", e.details, e.code, e.getMessage());
        }
    }

    @Test
    public void sdkStarts() {
        Dart.Reply reply = dart.call(CHANNEL, "initSdk", null);
        assertEquals("success", reply.kind);
        assertEquals(true, reply.value);
        assertTrue(dart.activity.isSdkReady());
        assertTrue(dart.activity.getRegisteredEventDeviceIds().contains(String.valueOf(WATCH)));
    }

    @Test
    public void sdkStartFailureAnswersItsCode() {
        GarminConnectApp.initError = ConnectIQ.IQSdkErrorStatus.SERVICE_ERROR;
        Dart.Reply reply = dart.call(CHANNEL, "initSdk", null);
        assertEquals("SERVICE_ERROR", reply.code);
        assertEquals("SDK initialization failed: SERVICE_ERROR", reply.message);
        assertEquals(ConnectIQ.IQSdkErrorStatus.SERVICE_ERROR, dart.activity.sdkInitError);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(GCM);
        assertEquals("GCM_NOT_INSTALLED", dart.call(CHANNEL, "initSdk", null).code);
    }

    @Test
    public void appInstalledOrNot() {
        dart.call(CHANNEL, "initSdk", null);
        assertEquals(true, dart.call(CHANNEL, "checkAppInstalled", args("deviceId", String.valueOf(WATCH))).value);
        assertEquals(false, dart.call(CHANNEL, "checkAppInstalled", args("deviceId", String.valueOf(WATCH), "slot", "notes")).value);
    }

    @Test
    public void appCheckTimesOutWhenTheWatchDoesNotAnswer() {
        dart.call(CHANNEL, "initSdk", null);
        GarminConnectApp.watch(WATCH).connected = false;
        Dart.Reply reply = callPastTimeout("checkAppInstalled", args("deviceId", String.valueOf(WATCH)));
        assertEquals("APP_CHECK_TIMEOUT", reply.code);
    }

    @Test
    public void appCallsNeedTheSdkAndAKnownWatch() {
        assertEquals("SDK_NOT_READY", dart.call(CHANNEL, "checkAppInstalled", args("deviceId", String.valueOf(WATCH))).code);
        dart.call(CHANNEL, "initSdk", null);
        assertEquals("DEVICE_NOT_FOUND", dart.call(CHANNEL, "openWatchApp", args("deviceId", "42")).code);
    }

    @Test
    public void opensTheWatchApp() {
        dart.call(CHANNEL, "initSdk", null);
        Dart.Reply reply = dart.call(CHANNEL, "openWatchApp", args("deviceId", String.valueOf(WATCH)));
        assertEquals("PROMPT_SHOWN_ON_DEVICE", reply.value);
        assertTrue(GarminConnectApp.app(WATCH, READER_APP).running);
    }

    @Test
    public void openWatchAppTimesOutWhenTheWatchDoesNotAnswer() {
        dart.call(CHANNEL, "initSdk", null);
        GarminConnectApp.watch(WATCH).connected = false;
        assertEquals("OPEN_APP_TIMEOUT", callPastTimeout("openWatchApp", args("deviceId", String.valueOf(WATCH))).code);
    }

    @Test
    public void watchMessageReachesDart() {
        dart.call(CHANNEL, "initSdk", null);
        GarminConnectApp.send(WATCH, READER_APP, args("type", "progress", "chapter", 3));
        assertTrue(Dart.idleUntil(() -> !dart.events(CHANNEL, "onDeviceMessage").isEmpty(), 5000));
        Map<?, ?> message = (Map<?, ?>) dart.events(CHANNEL, "onDeviceMessage").get(0).args;
        assertEquals(String.valueOf(WATCH), message.get("deviceId"));
        assertEquals("reader", message.get("slot"));
        assertEquals(args("type", "progress", "chapter", 3), message.get("data"));
    }

    @Test
    public void emptyWatchMessageDoesNotCrash() {
        dart.call(CHANNEL, "initSdk", null);
        GarminConnectApp.send(WATCH, READER_APP);
        assertTrue(Dart.idleUntil(() -> !dart.events(CHANNEL, "onDeviceMessage").isEmpty(), 5000));
        assertNull(((Map<?, ?>) dart.events(CHANNEL, "onDeviceMessage").get(0).args).get("data"));
    }

    @Test
    public void copiesASharedFile() throws Exception {
        File shared = File.createTempFile("book", ".txt");
        Files.write(shared.toPath(), "chapter one".getBytes());
        Dart.Reply reply = dart.call(CHANNEL, "copySharedFile", args("uri", "file://" + shared.getAbsolutePath()));
        Map<?, ?> copied = (Map<?, ?>) reply.value;
        assertEquals(shared.getName(), copied.get("name"));
        assertEquals("chapter one", new String(Files.readAllBytes(new File((String) copied.get("path")).toPath())));

        assertEquals("COPY_FAILED", dart.call(CHANNEL, "copySharedFile", args("uri", "file:///nowhere/none.txt")).code);
    }
}
