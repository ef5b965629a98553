package com.aldalin.wristtale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.aldalin.wristtale.update.UpdateDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApkArchiveShadow.class)
public class UpdateTest {
    private static final String UPDATE = MainActivity.UPDATE_CHANNEL;

    private Dart dart;
    private Application app;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        dart = new Dart();
        app = dart.activity.getApplication();
        server = UpdateServer.start(app, 0);
    }

    @After
    public void tearDown() {
        // Each test gets its own server, so it is closed after every test.
        server.close();
    }

    private Dart.Reply start(Map<String, Object> versionInfo) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("versionInfo", versionInfo);
        args.put("labels", Collections.singletonMap("ready", "Update ready to install"));
        return dart.call(UPDATE, "startDownload", args);
    }

    private Map<?, ?> state() {
        return (Map<?, ?>) dart.call(UPDATE, "getDownloadState", null).value;
    }

    /** The state once the download has ended. */
    private Map<?, ?> endState() {
        // A one-element array lets the lambda hand back the last state it read, which is returned
        // as is rather than read again.
        Map<?, ?>[] last = new Map<?, ?>[1];
        // Waits up to 20 s for any state past downloading and verifying, so completed, failed and
        // idle all end the wait.
        assertTrue(Dart.idleUntil(() -> {
            Object state = (last[0] = state()).get("state");
            return !"downloading".equals(state) && !"verifying".equals(state);
        }, 20_000));
        return last[0];
    }

    @Test
    public void downloadRunsToCompletedAndIsInstalled() {
        Map<String, Object> info = server.versionInfo(UpdateServer.PACKAGE_PATH);
        Dart.Reply started = start(info);
        assertEquals("downloading", ((Map<?, ?>) started.value).get("state"));
        Map<?, ?> done = endState();
        assertEquals("completed", done.get("state"));
        // A completed download has received every byte it announced.
        assertEquals(done.get("total"), done.get("received"));
        assertEquals(server.apkSha256, ((Map<?, ?>) done.get("versionInfo")).get("apk_sha256"));

        assertEquals(true, dart.call(UPDATE, "installUpdate", null).value);
        Intent install = Shadows.shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI goes through the app's FileProvider and names the file by the download
        // id from the start reply.
        assertEquals("content://com.aldalin.wristtale.fileprovider/updates/update-" + ((Map<?, ?>) started.value).get("id") + ".apk",
                install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void versionInfoWithABadUrlOrNoHashIsRefused() {
        Map<String, Object> info = server.versionInfo(UpdateServer.PACKAGE_PATH);
        info.put("download_url", "http://127.0.0.1/wristtale-update.apk");
        Dart.Reply reply = start(info);
        assertEquals("UPDATE_INVALID_ARGS", reply.code);
        assertEquals("Invalid update URL", reply.message);
        info = server.versionInfo(UpdateServer.PACKAGE_PATH);
        info.remove("apk_sha256");
        assertEquals("UPDATE_INVALID_ARGS", start(info).code);
        // Both refusals come before any download: the state stays idle and no service is started.
        assertEquals("idle", state().get("state"));
        assertEquals(null, Shadows.shadowOf(app).getNextStartedService());
    }

    @Test
    public void packageWithAnotherHashEndsFailed() {
        Map<String, Object> info = server.versionInfo(UpdateServer.PACKAGE_PATH);
        // A 64-character hash that is not the served package's. The download runs, then ends
        // failed, and nothing can be installed.
        info.put("apk_sha256", "0000000000000000000000000000000000000000000000000000000000000000");
        start(info);
        assertEquals("failed", endState().get("state"));
        assertEquals("UPDATE_INSTALL_FAILED", dart.call(UPDATE, "installUpdate", null).code);
    }

    @Test
    public void cancelDuringADownload() throws Exception {
        // The slow path keeps the download running long enough to be cancelled midway.
        start(server.versionInfo(UpdateServer.SLOW_PATH));
        assertTrue(Dart.idleUntil(() -> ((Number) state().get("received")).longValue() > 0, 20_000));
        // The notification's Cancel action, as the user taps it.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = Shadows.shadowOf(notifications).getNotification(UpdateDownloadService.NOTIFY_ID);
        // Cancel is the notification's only action.
        assertEquals(1, shown.actions.length);
        shown.actions[0].actionIntent.send();
        assertTrue(Dart.idleUntil(() -> "idle".equals(state().get("state")), 20_000));
        assertTrue(Dart.idleUntil(() -> notifications.getActiveNotifications().length == 0, 20_000));
    }

    @Test
    public void stateAfterTheNotificationWasTapped() {
        start(server.versionInfo(UpdateServer.SLOW_PATH));
        assertEquals(false, state().get("openRequested"));
        Notification shown = Shadows.shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(UpdateDownloadService.NOTIFY_ID);
        // The tap delivers a copy of the notification's intent, as Android does.
        dart.controller.newIntent(new Intent(Shadows.shadowOf(shown.contentIntent).getSavedIntent()));
        Map<?, ?> state = state();
        assertEquals(true, state.get("openRequested"));
        assertEquals("downloading", state.get("state"));
        // openRequested is reported once, so reading the state again gives false.
        assertFalse((Boolean) state().get("openRequested"));
        assertEquals(null, dart.call(UPDATE, "cancelDownload", null).value);
        assertEquals("idle", state().get("state"));
    }
}
