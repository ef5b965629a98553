package com.aldalin.wristtale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.internal.WearableHost;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import unnamed.PendingTransfer;
import unnamed.PendingTransfers;

@RunWith(RobolectricTestRunner.class)
public class WearOsTest {
    private static final String CHANNEL = MainActivity.WEAR_OS_CHANNEL;
    /**
     * Nodes are separated by ";", each as id|name|flags|capabilities. Only watch-1 has the
     * wristtale_reader capability, so only it is listed and accepted as a target.
     */
    private static final String NODES = "watch-1|Pixel Watch|reachable,nearby|wristtale_reader;watch-2|Galaxy Watch|reachable|";

    private Dart dart;

    @Before
    public void start() throws Exception {
        System.setProperty(WearableHost.NODES_PROPERTY, NODES);
        FakeAndroidKeyStore.install();
        dart = new Dart();
        PlayServicesPackage.install(dart.activity);
    }

    @After
    public void stop() {
        // Cleared so that a later test which sets no node list sees none.
        System.clearProperty(WearableHost.NODES_PROPERTY);
    }

    private String export(String name, String json) throws Exception {
        // Written under the app's files dir, because a file elsewhere is refused, as
        // queueRefusesWhatTheChecksRefuse shows.
        File file = new File(dart.activity.getFilesDir(), name);
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private Dart.Reply queue(String path, String targetNodeId, String sourceKey) {
        return dart.call(CHANNEL, "queueBook", Map.of("path", path, "targetNodeId", targetNodeId, "sourceKey", sourceKey));
    }

    private PendingTransfer pending(String nonce) {
        return PendingTransfers.INSTANCE.find(dart.activity, nonce);
    }

    private List<Uri> items() {
        return WearableHost.of(dart.activity).itemUris();
    }

    @Test
    public void listsTheWatchesThatRunTheApp() {
        Dart.Reply reply = dart.call(CHANNEL, "listWatches", null);
        assertEquals("success", reply.kind);
        assertEquals(Map.of("available", true, "targets",
                List.of(Map.of("id", "watch-1", "name", "Pixel Watch", "reachable", true, "nearby", true))), reply.value);
    }

    @Test
    public void queuedBookIsAnsweredByAReceiptThatIsSettledAndDeleted() throws Exception {
        String book = "{\"sourceKey\":\"book-42\",\"title\":\"Moby Dick\",\"chapters\":[]}";
        Dart.Reply reply = queue(export("book.json", book), "watch-1", "book-42");
        assertEquals(reply.toString(), "success", reply.kind);
        Map<?, ?> queued = (Map<?, ?>) reply.value;
        assertEquals(true, queued.get("queued"));
        // The book is all ASCII, so its character count is its byte count.
        assertEquals((long) book.length(), ((Number) queued.get("bytes")).longValue());
        assertTrue(((String) queued.get("path")).startsWith("/wristtale/books/"));
        String nonce = (String) queued.get("nonce");
        Uri receipt = Uri.parse("wear://watch-1/wristtale/receipts/" + nonce);

        assertTrue(Dart.idleUntil(() -> Boolean.TRUE.equals(pending(nonce).getSaved()) && !items().contains(receipt), 10_000));
        assertTrue(items().contains(Uri.parse("wear://phone-1" + queued.get("path"))));
    }

    @Test
    public void watchIdentityIsSavedThenLoaded() {
        assertEquals(java.util.Collections.singletonMap("identity", null), dart.call(CHANNEL, "loadWatchIdentity", null).value);
        assertEquals(Map.of("identity", "adbkey-1"), dart.call(CHANNEL, "saveWatchIdentity", Map.of("identity", "adbkey-1")).value);
        // The identity stored first is kept.
        assertEquals(Map.of("identity", "adbkey-1"), dart.call(CHANNEL, "saveWatchIdentity", Map.of("identity", "adbkey-2")).value);
        assertEquals(Map.of("identity", "adbkey-1"), dart.call(CHANNEL, "loadWatchIdentity", null).value);
        // The identity file is kept in the no-backup dir.
        assertTrue(new File(dart.activity.getNoBackupFilesDir(), "watch-adb-identity.v1").isFile());
    }

    private static void assertError(String code, Dart.Reply reply) {
        assertEquals("error", reply.kind);
        assertEquals(code, reply.code);
    }

    @Test
    public void queueRefusesWhatTheChecksRefuse() throws Exception {
        String path = export("book.json", "{\"sourceKey\":\"book-42\"}");
        File outside = File.createTempFile("book", ".json");
        Files.write(outside.toPath(), "{\"sourceKey\":\"book-42\"}".getBytes(StandardCharsets.UTF_8));
        // A temp file outside the files dir is refused, as is an empty file.
        assertError("FILE_INVALID", queue(outside.getPath(), "watch-1", "book-42"));
        assertError("FILE_INVALID", queue(export("empty.json", ""), "watch-1", "book-42"));
        assertError("SOURCE_KEY_INVALID", queue(path, "watch-1", " "));
        assertError("INVALID_ARGUMENTS", dart.call(CHANNEL, "queueBook", Map.of("path", path, "sourceKey", "book-42")));
        // The sourceKey must match the one inside the book file.
        assertError("SOURCE_KEY_MISMATCH", queue(path, "watch-1", "book-7"));
        // watch-2 has no wristtale_reader capability.
        assertError("TARGET_NOT_CAPABLE", queue(path, "watch-2", "book-42"));
        assertError("INVALID_ARGUMENTS", dart.call(CHANNEL, "saveWatchIdentity", Map.of()));
        assertEquals("notImplemented", dart.call(CHANNEL, "pairWatch", null).kind);
    }

    @Test
    public void withoutPlayServicesNothingIsListedOrQueued() throws Exception {
        org.robolectric.Shadows.shadowOf(dart.activity.getPackageManager()).removePackage("com.google.android.gms");
        assertEquals(Map.of("available", false, "errorCode", "PLAY_SERVICES_UNAVAILABLE", "targets", List.of()),
                dart.call(CHANNEL, "listWatches", null).value);
        assertError("PLAY_SERVICES_UNAVAILABLE", queue(export("book.json", "{\"sourceKey\":\"book-42\"}"), "watch-1", "book-42"));
    }

    @Test
    public void receiptThatDoesNotMatchTheQueuedBookIsNotSettled() throws Exception {
        // The watch is paired but out of reach, so only the receipts put below come back.
        System.setProperty(WearableHost.NODES_PROPERTY, "watch-1|Pixel Watch|nearby|wristtale_reader");
        Map<?, ?> queued = (Map<?, ?>) queue(export("book.json", "{\"sourceKey\":\"book-42\"}"), "watch-1", "book-42").value;
        String nonce = (String) queued.get("nonce");
        PendingTransfer book = pending(nonce);
        WearableHost host = WearableHost.of(dart.activity);
        DataMap wrong = receipt(book, "0".repeat(64));
        host.putFromWatch("watch-1", "/wristtale/receipts/" + nonce + "-wrong", wrong);
        // This one has the right hash but is put by a node other than the one the book was sent
        // to.
        host.putFromWatch("watch-2", "/wristtale/receipts/" + nonce + "-other-watch", receipt(book, book.getSha256()));
        host.putFromWatch("watch-1", "/wristtale/receipts/" + nonce, receipt(book, book.getSha256()));

        // Receipts are handled in order, so once the right one is settled and deleted the others were seen.
        Uri right = Uri.parse("wear://watch-1/wristtale/receipts/" + nonce);
        assertTrue(Dart.idleUntil(() -> pending(nonce).getSaved() != null && !items().contains(right), 10_000));
        assertTrue(items().contains(Uri.parse("wear://watch-1/wristtale/receipts/" + nonce + "-wrong")));
        assertTrue(items().contains(Uri.parse("wear://watch-2/wristtale/receipts/" + nonce + "-other-watch")));
    }

    private static DataMap receipt(PendingTransfer book, String sha256) {
        DataMap map = new DataMap();
        map.putInt("version", 1);
        map.putBoolean("saved", true);
        map.putString("nonce", book.getNonce());
        // Always watch-1 here, even when the receipt is put by watch-2.
        map.putString("watchNodeId", "watch-1");
        map.putString("phoneNodeId", book.getPhoneNodeId());
        map.putString("sourceKey", book.getSourceKey());
        map.putLong("bytes", book.getBytes());
        map.putString("sha256", sha256);
        map.putString("bookPath", book.getDataPath());
        return map;
    }
}
