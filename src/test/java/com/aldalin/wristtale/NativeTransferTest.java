package com.aldalin.wristtale;

import static com.aldalin.wristtale.ConnectIqTest.READER_APP;
import static com.aldalin.wristtale.ConnectIqTest.WATCH;
import static com.aldalin.wristtale.ConnectIqTest.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garmin.android.connectiq.GarminConnectApp;
import com.garmin.android.connectiq.WatchApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The native book transfer to a Garmin watch, through its channel, against the Connect IQ watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NativeTransferTest {
    /**
     * The channel name comes from MainActivity, so the test follows any rename there.
     */
    static final String CHANNEL = MainActivity.NATIVE_TRANSFER_CHANNEL;
    /**
     * Each chapter is longer than 16 bytes, so with maxChunkBytes 16 it spans several chunks. The
     * first one, at 52 bytes, needs at least 4.
     */
    static final List<String> CHAPTERS = Arrays.asList("Call me Ishmael. Some years ago, never mind how long.",
            "It is a way I have of driving off the spleen.", "Whenever I find myself growing grim about the mouth.");

    Dart dart;
    WatchApp watch;

    @Before
    public void setUp() {
        dart = ConnectIqTest.start();
        watch = GarminConnectApp.app(WATCH, READER_APP);
    }

    /** A three-chapter book in parts of at most 16 bytes; short ack timeouts. */
    static Map<String, Object> config(String transferId) {
        List<Object> chapters = new ArrayList<>();
        for (int i = 0; i < CHAPTERS.size(); i++) {
            chapters.add(args("index", i, "title", "Chapter " + (i + 1), "content", CHAPTERS.get(i)));
        }
        // The watch identifies itself by WATCH, so deviceId must be that number as a string.
        // maxChunkAttempts 2 is what the four chunk sends in watchThatStopsAckingTimesOut count
        // on.
        return args("transferId", transferId, "slot", "reader", "deviceId", String.valueOf(WATCH), "deviceName", "Fenix 7",
                "book", args("id", "moby", "title", "Moby-Dick", "author", "Herman Melville"),
                "chapters", chapters, "maxChunkBytes", 16, "ackTimeoutSeconds", 1, "secondsPerKilobyte", 0, "maxChunkAttempts", 2);
    }

    /** Starts a transfer as Dart does; the host runs the service it starts. */
    void start(Map<String, Object> config) {
        assertEquals(true, dart.call(CHANNEL, "startNativeTransfer", config).value);
    }

    /** The onNativeTransferFinished event of a transfer, once it comes. */
    Map<?, ?> finished(String transferId, long timeoutMs) {
        // This is a one-element array because the lambda can only capture effectively final
        // locals.
        Map<?, ?>[] found = new Map<?, ?>[1];
        assertTrue("no onNativeTransferFinished for " + transferId, Dart.idleUntil(() -> {
            for (Dart.Event e : dart.events(CHANNEL, "onNativeTransferFinished")) {
                // Events are matched by transferId, since one test can start two transfers (t5 and
                // t6).
                if (transferId.equals(((Map<?, ?>) e.args).get("transferId"))) {
                    found[0] = (Map<?, ?>) e.args;
                    return true;
                }
            }
            return false;
        }, timeoutMs));
        return found[0];
    }

    void awaitChunksReceived(int count) {
        // The watch's chunk messages are counted, resends included.
        assertTrue(Dart.idleUntil(() -> watch.receivedTypes().stream().filter("chunk"::equals).count() >= count, 10_000));
    }

    @Test
    public void bookTransferredWhole() {
        start(config("t1"));
        Map<?, ?> status = finished("t1", 30_000);
        assertEquals(true, status.get("success"));
        assertEquals("completed", status.get("state"));
        assertEquals("none", status.get("failureReason"));
        assertEquals(Arrays.asList(0, 1, 2), status.get("savedChapterIndices"));
        for (int i = 0; i < CHAPTERS.size(); i++) {
            assertEquals(CHAPTERS.get(i), watch.chapter(i));
        }
        assertEquals(status.get("totalChunks"), status.get("sentChunks"));
        assertEquals(CHAPTERS.size(), status.get("sentChapters"));
        assertFalse(dart.events(CHANNEL, "onNativeTransferOutgoing").isEmpty());
        assertFalse(dart.events(CHANNEL, "onNativeTransferIncoming").isEmpty());

        NotificationManager notifications = (NotificationManager) dart.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished transfer leaves a notification titled with the book.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Book sent to the watch", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Moby-Dick", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void busyWatchEndsTheTransfer() {
        // The flag is set before the start, so the watch is busy at the first contact.
        watch.busy = true;
        start(config("t2"));
        Map<?, ?> status = finished("t2", 20_000);
        assertEquals(false, status.get("success"));
        assertEquals("failed", status.get("state"));
        assertEquals("watchBusy", status.get("failureReason"));
    }

    @Test
    public void watchThatStopsAckingTimesOut() {
        // The watch acks two chunks and then stays silent.
        watch.chunkAckLimit = 2;
        start(config("t3"));
        Map<?, ?> status = finished("t3", 30_000);
        assertEquals("chunkAckTimeout", status.get("failureReason"));
        // sentChunks counts acknowledged chunks only, not sends.
        assertEquals(2, status.get("sentChunks"));
        // The unacked chunk was sent twice (maxChunkAttempts), then the watch was told to cancel.
        assertEquals(4, watch.receivedTypes().stream().filter("chunk"::equals).count());
        assertTrue(watch.receivedTypes().contains("transfer_cancel"));
    }

    @Test
    public void cancelMidTransfer() {
        watch.chunkAckLimit = 1;
        Map<String, Object> config = config("t4");
        // This timeout is long enough that the transfer is still waiting on the unacked second
        // chunk when the cancel comes, rather than timing out first.
        config.put("ackTimeoutSeconds", 30);
        start(config);
        // With one ack allowed, the second chunk is the one left waiting.
        awaitChunksReceived(2);
        assertEquals(true, dart.call(CHANNEL, "cancelNativeTransfer", null).value);
        Map<?, ?> status = finished("t4", 20_000);
        assertEquals("cancelled", status.get("state"));
        assertEquals("cancelled", status.get("failureReason"));
        Map<?, ?> cancel = watch.received.stream().filter(m -> "transfer_cancel".equals(m.get("type"))).findFirst().get();
        assertEquals("phone_cancelled", cancel.get("reason"));
        assertEquals("t4", cancel.get("transferId"));
    }

    @Test
    public void secondStartWhileOneRunsIsTurnedAway() {
        watch.chunkAckLimit = 1;
        Map<String, Object> first = config("t5");
        first.put("ackTimeoutSeconds", 30);
        start(first);
        awaitChunksReceived(2);
        // The call itself still answers true. The refusal comes only as a finished event with
        // watchBusy.
        start(config("t6"));
        Map<?, ?> busy = finished("t6", 10_000);
        assertEquals("watchBusy", busy.get("failureReason"));
        assertEquals(false, busy.get("success"));

        // t5 is cancelled so that it ends within the test.
        dart.call(CHANNEL, "cancelNativeTransfer", null);
        assertEquals("cancelled", finished("t5", 20_000).get("state"));
    }

    @Test
    public void configWithoutATransferIdFailsTheStart() {
        Map<String, Object> config = config("t7");
        config.remove("transferId");
        start(config);
        // Without an id, the finished event carries the empty transferId.
        Map<?, ?> status = finished("", 10_000);
        assertEquals("unknown", status.get("failureReason"));
        assertEquals(false, status.get("success"));
        // Arguments that are not a map are turned away on the call itself, with an error code and
        // no event.
        assertEquals("INVALID_ARGUMENTS", dart.call(CHANNEL, "startNativeTransfer", "not a map").code);
    }
}
