package com.aldalin.wristtale;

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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.EnvelopeCodec;
import unnamed.TaggedException;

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
            } catch (TaggedException e) {
                answer.set(e.tag + " " + e.getMessage());
            }
        });
        return answer;
    }
}
