package com.aldalin.wristtale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.EnvelopeCodec;
import unnamed.FlutterException;

/** The local book send (kind 0 channel) as Dart calls it. */
@RunWith(RobolectricTestRunner.class)
public class LocalTransferTest {
    private static final String CHANNEL = MainActivity.LOCAL_TRANSFER_CHANNEL;
    private static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    @Test
    public void progressIsSupported() {
        Dart dart = new Dart();
        Dart.Reply reply = dart.call(CHANNEL, "getProgressSupport", null);
        assertEquals("success", reply.kind);
        assertEquals(Boolean.TRUE, reply.value);
    }

    @Test
    public void sendBookWithoutPathIsRefused() {
        Dart dart = new Dart();
        Map<String, Object> args = new HashMap<>();
        args.put("sourceKey", "book-1");
        args.put("code", "123456");
        Dart.Reply reply = dart.call(CHANNEL, "sendBook", args);
        assertEquals("BLE_INVALID_ARGS", reply.code);
    }

    @Test
    public void refusedPermissionAnswersTheParkedSend() {
        Dart dart = new Dart();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(BLUETOOTH);
        AtomicReference<String> answer = send(dart, "sendBook", book());
        ShadowActivity.PermissionsRequest asked = shadowOf(dart.activity).getLastRequestedPermission();
        assertEquals(MainActivity.BLE_PERMISSION_REQUEST, asked.requestCode);
        assertNull(answer.get());
        // While the send waits for the permission, another one is refused as busy.
        assertEquals("LOCAL_BUSY", dart.call(CHANNEL, "sendBook", book()).code);
        dart.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(Dart.idleUntil(() -> answer.get() != null, 5000));
        assertEquals("BLE_PERMISSION_DENIED Bluetooth permission was refused", answer.get());
    }

    @Test
    public void grantedPermissionStartsTheParkedSend() {
        Dart dart = new Dart();
        AtomicReference<String> answer = send(dart, "sendBook", book());
        ShadowActivity.PermissionsRequest asked = shadowOf(dart.activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH);
        dart.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The transfer runs and finds no export at that path.
        assertTrue(Dart.idleUntil(() -> answer.get() != null, 10000));
        assertEquals("LOCAL_TRANSFER_FAILED Invalid BLE export", answer.get());
    }

    @Test
    public void cancelWithNothingRunning() {
        Dart dart = new Dart();
        Dart.Reply reply = dart.call(CHANNEL, "cancel", null);
        assertEquals("success", reply.kind);
        assertEquals(Boolean.TRUE, reply.value);
    }

    // ---- sends to the watch stand-in ----

    @Test
    public void bookSentWithPairingCodeArrivesWhole() throws Exception {
        Dart dart = started();
        BleWatch watch = BleWatch.install(dart.activity, "482916");
        File export = export(dart, "book-1.json", "book-1");
        Dart.Reply reply = dart.call(CHANNEL, "sendBook", send(export, "book-1", "482916", "p-1"), 60_000);
        assertEquals(reply.toString(), "success", reply.kind);
        Map<?, ?> stats = (Map<?, ?>) reply.value;
        assertEquals("ble", stats.get("transport"));
        assertEquals((int) export.length(), stats.get("bytes"));
        assertArrayEquals(Files.readAllBytes(export.toPath()), watch.received);
        assertEquals("A Tale of Two Wrists", watch.title);
        List<String> phases = phases(dart, "p-1");
        assertEquals("requesting", phases.get(0));
        assertTrue(phases.toString(), phases.contains("transferring") && phases.contains("completing"));
    }

    @Test
    public void rememberedWatchIsUsedThenForgotten() throws Exception {
        Dart dart = started();
        BleWatch watch = BleWatch.install(dart.activity, "482916");
        File export = export(dart, "book-1.json", "book-1");
        assertEquals(Boolean.FALSE, ((Map<?, ?>) dart.call(CHANNEL, "getRememberedWatch", null).value).get("remembered"));
        assertEquals("success", dart.call(CHANNEL, "sendBook", send(export, "book-1", "482916", "p-1"), 60_000).kind);
        Map<?, ?> remembered = (Map<?, ?>) dart.call(CHANNEL, "getRememberedWatch", null).value;
        assertEquals(Boolean.TRUE, remembered.get("remembered"));
        assertEquals(BleWatch.NAME, remembered.get("label"));
        watch.received = null;
        Map<String, Object> again = send(export, "book-1", null, "p-2");
        again.put("useRemembered", true);
        again.put("pairingId", remembered.get("pairingId"));
        Dart.Reply reply = dart.call(CHANNEL, "sendBook", again, 60_000);
        assertEquals(reply.toString(), "success", reply.kind);
        assertArrayEquals(Files.readAllBytes(export.toPath()), watch.received);
        assertEquals(Boolean.FALSE, ((Map<?, ?>) dart.call(CHANNEL, "forgetRememberedWatch", null).value).get("remembered"));
        assertEquals(Boolean.FALSE, ((Map<?, ?>) dart.call(CHANNEL, "getRememberedWatch", null).value).get("remembered"));
        assertEquals("LOCAL_TRUST_FAILED", dart.call(CHANNEL, "sendBook", again, 60_000).code);
    }

    @Test
    public void wrongPairingCodeFails() throws Exception {
        Dart dart = started();
        BleWatch watch = BleWatch.install(dart.activity, "482916");
        File export = export(dart, "book-1.json", "book-1");
        Dart.Reply reply = dart.call(CHANNEL, "sendBook", send(export, "book-1", "111111", "p-1"), 60_000);
        assertEquals(reply.toString(), "LOCAL_PAIRING_FAILED", reply.code);
        assertNull(watch.received);
    }

    @Test
    public void exportOutsideTheFolderOrOfAnotherBookIsRefused() throws Exception {
        Dart dart = started();
        BleWatch.install(dart.activity, "482916");
        File export = export(dart, "book-1.json", "book-1");
        File outside = new File(dart.activity.getFilesDir(), "book-1.json");
        Files.copy(export.toPath(), outside.toPath());
        Dart.Reply reply = dart.call(CHANNEL, "sendBook", send(outside, "book-1", "482916", "p-1"), 60_000);
        assertEquals("LOCAL_TRANSFER_FAILED Invalid BLE export", reply.code + " " + reply.message);
        reply = dart.call(CHANNEL, "sendBook", send(export, "book-2", "482916", "p-1"), 60_000);
        assertEquals("LOCAL_TRANSFER_FAILED Book identifier does not match the export", reply.code + " " + reply.message);
    }

    @Test
    public void cancelStopsTheSend() throws Exception {
        Dart dart = started();
        BleWatch watch = BleWatch.install(dart.activity, "482916");
        File export = export(dart, "book-1.json", "book-1");
        watch.atPayload.hold();
        AtomicReference<String> answer = send(dart, "sendBook", send(export, "book-1", "482916", "p-1"));
        assertTrue(Dart.idleUntil(watch.atPayload::isHeld, 60_000));
        assertEquals(Boolean.TRUE, dart.call(CHANNEL, "cancel", null).value);
        watch.atPayload.release();
        assertTrue(Dart.idleUntil(() -> answer.get() != null, 5000));
        assertEquals("BLE_CANCELLED Cancelled", answer.get());
        // The send is over: a new one is not refused as busy.
        assertTrue(Dart.idleUntil(() -> unnamed.BleState.activeRequest == null, 20_000));
        assertNull(watch.received);
    }

    // ---- over Wi-Fi ----

    @Test
    public void bookSentOverWifiArrivesWhole() throws Exception {
        Dart dart = started();
        BleWatch watch = BleWatch.install(dart.activity, "482916");
        File export = export(dart, "book-1.json", "book-1");
        try (WifiWatch wifi = WifiWatch.start(dart.activity, watch)) {
            Dart.Reply reply = dart.call(CHANNEL, "sendWifiBook", send(export, "book-1", "482916", "w-1"), 60_000);
            assertEquals(reply.toString(), "success", reply.kind);
            Map<?, ?> stats = (Map<?, ?>) reply.value;
            assertEquals("wifi", stats.get("transport"));
            assertEquals((int) export.length(), stats.get("bytes"));
            assertArrayEquals(Files.readAllBytes(export.toPath()), watch.received);
            assertEquals("A Tale of Two Wrists", watch.title);
            assertTrue(phases(dart, "w-1").contains("completing"));
        }
    }

    @Test
    public void wrongWifiReceiptFails() throws Exception {
        Dart dart = started();
        BleWatch watch = BleWatch.install(dart.activity, "482916");
        File export = export(dart, "book-1.json", "book-1");
        watch.forgeReceipt = true;
        try (WifiWatch wifi = WifiWatch.start(dart.activity, watch)) {
            Dart.Reply reply = dart.call(CHANNEL, "sendWifiBook", send(export, "book-1", "482916", "w-1"), 60_000);
            assertEquals("LOCAL_TRANSFER_FAILED Unauthenticated watch receipt", reply.code + " " + reply.message);
        }
    }

    @Test
    public void cancelClosesTheWifiSocket() throws Exception {
        Dart dart = started();
        BleWatch watch = BleWatch.install(dart.activity, "482916");
        File export = export(dart, "book-1.json", "book-1");
        try (WifiWatch wifi = WifiWatch.start(dart.activity, watch)) {
            wifi.afterPrefix.hold();
            AtomicReference<String> answer = send(dart, "sendWifiBook", send(export, "book-1", "482916", "w-1"));
            assertTrue(Dart.idleUntil(wifi.afterPrefix::isHeld, 60_000));
            assertEquals(Boolean.TRUE, dart.call(CHANNEL, "cancel", null).value);
            assertEquals("BLE_CANCELLED Cancelled", answer.get());
            wifi.afterPrefix.release();
            assertTrue(Dart.idleUntil(() -> wifi.closedByPhone, 10_000));
            assertNull(watch.received);
            assertTrue(Dart.idleUntil(() -> unnamed.BleState.activeRequest == null, 20_000));
        }
    }

    /** A started activity with the Bluetooth permissions granted, a key store, and Dart listening to progress. */
    static Dart started() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH);
        FakeAndroidKeyStore.install();
        Dart dart = new Dart();
        dart.executor().handleMessageFromDart(MainActivity.PROGRESS_CHANNEL,
                EnvelopeCodec.INSTANCE.encodeMethodCall(new MethodCall("listen", null)), data -> { });
        return dart;
    }

    static File export(Dart dart, String name, String sourceKey) throws IOException {
        return BleWatch.writeExport(dart.activity, name, sourceKey, "A Tale of Two Wrists", 300);
    }

    static Map<String, Object> send(File export, String sourceKey, String code, String progressId) {
        Map<String, Object> args = new HashMap<>();
        args.put("path", export.getPath());
        args.put("sourceKey", sourceKey);
        args.put("code", code);
        args.put("progressId", progressId);
        return args;
    }

    /** The phases of the progress events of one send, in order. */
    static List<String> phases(Dart dart, String progressId) {
        List<String> phases = new ArrayList<>();
        for (Dart.Event event : dart.events(MainActivity.PROGRESS_CHANNEL, "event")) {
            Map<?, ?> progress = (Map<?, ?>) event.args;
            if (progressId.equals(progress.get("id"))) {
                phases.add((String) progress.get("phase"));
            }
        }
        return phases;
    }

    private static Map<String, Object> book() {
        Map<String, Object> args = new HashMap<>();
        args.put("path", "/nowhere/book.json");
        args.put("sourceKey", "book-1");
        args.put("code", "123456");
        return args;
    }

    /** Sends a call without waiting; the answer becomes "CODE message" for an error, "success" otherwise. */
    private static AtomicReference<String> send(Dart dart, String method, Object args) {
        AtomicReference<String> answer = new AtomicReference<>();
        dart.executor().handleMessageFromDart(CHANNEL, EnvelopeCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)), data -> {
            try {
                EnvelopeCodec.INSTANCE.decodeEnvelope(data);
                answer.set("success");
            } catch (FlutterException e) {
                answer.set(e.code + " " + e.getMessage());
            }
        });
        return answer;
    }
}
