/*
 * Sends a book from the phone to a watch over Bluetooth LE. It scans for a device advertising the
 * book service, connects and finds its characteristics, then gets a 16-byte session key, either
 * through code-based pairing rounds or through a saved trust credential. It then streams an
 * encrypted header and body in acknowledged frames and checks an HMAC save receipt. Every request
 * is a GATT read or write followed by a blocking wait on the shared events queue, so requests run
 * strictly one at a time, and events of other kinds are dropped while waiting. The entry points
 * send and fetchLanAddress run scan, connect and key setup in that order and close the transport
 * when they finish; once closed, cancelled stays set and both refuse the instance.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Base64;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.agreement.jpake.JPAKEUtil;
import org.bouncycastle.util.BigIntegers;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of one link: the scanner while a scan runs, the device the scan found, the open
 * GATT with its packet and status characteristics, and the negotiated MTU. connect fills the
 * characteristics and disconnect clears them again.
 */
public final class BleTransport implements Closeable {
    public BluetoothLeScanner scanner;
    public BluetoothGatt gatt;
    public BluetoothDevice device;
    public BluetoothGattCharacteristic packetCharacteristic;
    public BluetoothGattCharacteristic statusCharacteristic;
    /**
     * Every wait loop checks this flag on the working thread, and close may set it from elsewhere.
     * Nothing clears it, so once it is true each wait ends with InterruptedException after its
     * current poll.
     */
    public volatile boolean cancelled;
    public final Context context;
    /**
     * Called by reportProgress with a ProgressInfo of stage, done and total; anything it throws is
     * swallowed there.
     */
    public final Function1 progressListener;
    /**
     * FIFO of BleEvent objects that every blocking step polls with a timeout. A null poll means
     * the timeout passed and becomes an IOException naming the awaited event class;
     * DisconnectedEvent and ScanFailedEvent end any wait.
     */
    public final LinkedBlockingQueue events;
    /**
     * Starts at 23, the default ATT MTU of BLE. connect resets it per link and raises it only to a
     * successfully granted value of at least 23; all frame builders here size their frames from
     * it.
     */
    public int mtu;
    public final ScanCallbackForwarder scanCallback;
    public final BleGattCallback gattCallback;

    public BleTransport(Context context, Function1 progressListener) {
        this.context = context;
        this.progressListener = progressListener;
        events = new LinkedBlockingQueue<>();
        mtu = 23;
        scanCallback = new ScanCallbackForwarder(this);
        gattCallback = new BleGattCallback(this);
    }

    // Bits of "defaults" mark the arguments that fall back to their default value.
    public static DiscoveredLan fetchLanAddress(BleTransport transport, byte[] key, String code, String title,
            byte[] book, Credential credential, int defaults) throws IOException, InterruptedException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Connects to a watch, makes sure a key exists, optionally sends encrypted title info and
        // reads the LAN address characteristic. Bit 4 of defaults clears the title, 8 clears the
        // book, 0x10 turns off saving a new pairing and 0x20 drops the credential; bits 1 and 2
        // change nothing, so key and code are taken as passed. For example, defaults 0x30 keeps
        // title and book, pairs without saving and ignores any credential.
        if ((defaults & 4) != 0) {
            title = null;
        }
        if ((defaults & 8) != 0) {
            book = null;
        }
        boolean pairNew = (defaults & 0x10) == 0;
        if ((defaults & 0x20) != 0) {
            credential = null;
        }
        // The transport must be fresh: a closed one has cancelled set, and one still in use holds
        // a gatt.
        if (transport.cancelled || transport.gatt != null) {
            throw new IllegalStateException("Check failed.");
        }
        // scan stops its own scanner in its finally block; the elapsed milliseconds it returns are
        // carried into the result.
        long scanMillis = transport.scan();
        try {
            transport.connect();
            // A key passed in skips pairing entirely; otherwise obtainKey pairs by code or
            // authenticates by credential.
            if (key == null) {
                key = transport.obtainKey(code, pairNew, credential);
            }
            // The watch must be WAITING and report as its fingerprint the first 8 bytes of the
            // SHA-256 of this key. Any other phase or fingerprint, including a watch already in
            // the middle of a transfer, ends in "Code belongs to a different watch".
            WatchStatus status = transport.readStatus(15L);
            if (status.phase == Phase.WAITING) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
                byte[] keyFingerprint = ArraysKt.copyOfRange(digest, 0, 8);
                if (MessageDigest.isEqual(status.fingerprint, keyFingerprint)) {
                    // Book info is sent only when both title and book are present, encrypted by
                    // BookInfoCrypto under the session key.
                    if (title != null && book != null) {
                        transport.sendBookInfo(BookInfoCrypto.encrypt(key, title, book));
                    }
                    // A missing service or LAN address characteristic is not an error: the result
                    // then carries a null address together with the scan time and the key.
                    BluetoothGattService service = transport.gatt.getService(BleUuids.SERVICE);
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.LAN_ADDRESS);
                        if (characteristic != null) {
                            if (!transport.gatt.readCharacteristic(characteristic)) {
                                throw new IllegalStateException("Watch LAN address could not be read");
                            }
                            BleEvent event;
                            // Waits for the read's ReadEvent and skips stray events such as write
                            // results or MTU changes. A disconnect, scan failure, cancellation,
                            // interrupt or 15 seconds of silence ends the call.
                            do {
                                if (transport.cancelled || Thread.currentThread().isInterrupted()) {
                                    throw new InterruptedException("BLE send cancelled");
                                }
                                event = (BleEvent) transport.events.poll(15L, TimeUnit.SECONDS);
                                if (event == null) {
                                    throw new IOException("BLE " + Reflection.getOrCreateKotlinClass(ReadEvent.class).getSimpleName()
                                            + " timed out");
                                }
                                if (event instanceof DisconnectedEvent) {
                                    throw new IOException("BLE disconnected (" + ((DisconnectedEvent) event).status + ")");
                                }
                                if (event instanceof ScanFailedEvent) {
                                    throw new IOException("BLE scan failed (" + ((ScanFailedEvent) event).errorCode + ")");
                                }
                            } while (!(event instanceof ReadEvent));
                            ReadEvent read = (ReadEvent) event;
                            if (read.status != BluetoothGatt.GATT_SUCCESS) {
                                throw new IllegalStateException("Watch LAN address was not available");
                            }
                            // The raw characteristic bytes are returned undecoded, with the key so
                            // the caller can reuse it without pairing again.
                            return new DiscoveredLan(read.value, scanMillis, key);
                        }
                    }
                    return new DiscoveredLan(null, scanMillis, key);
                }
            }
            throw new IllegalStateException("Code belongs to a different watch");
        } finally {
            // Runs on success and on failure once scanning has finished, leaving cancelled set so
            // this instance cannot be used again.
            transport.close();
        }
    }

    /**
     * Reads the pairing characteristic once and parses the reply: a version byte 1, a PairingState
     * index, a round 0..3, then unsigned 16-bit received, offset and total, followed by the chunk.
     * A failed GATT read becomes PairingException(false), and malformed values throw
     * IllegalArgumentException. For example, a 40-byte value yields a 31-byte chunk, which must
     * satisfy offset + 31 ≤ total ≤ 2048.
     */
    public static final PairingStatus readPairingStatus(BleTransport transport,
            BluetoothGattCharacteristic characteristic) throws IOException, InterruptedException {
        if (!transport.gatt.readCharacteristic(characteristic)) {
            throw new IllegalStateException("Pairing status read refused");
        }
        while (!transport.cancelled && !Thread.currentThread().isInterrupted()) {
            BleEvent event = (BleEvent) transport.events.poll(15L, TimeUnit.SECONDS);
            if (event == null) {
                throw new IOException("BLE " + Reflection.getOrCreateKotlinClass(ReadEvent.class).getSimpleName() + " timed out");
            }
            if (event instanceof DisconnectedEvent) {
                throw new IOException("BLE disconnected (" + ((DisconnectedEvent) event).status + ")");
            }
            if (event instanceof ScanFailedEvent) {
                throw new IOException("BLE scan failed (" + ((ScanFailedEvent) event).errorCode + ")");
            }
            if (event instanceof ReadEvent) {
                ReadEvent read = (ReadEvent) event;
                if (read.status != BluetoothGatt.GATT_SUCCESS) {
                    throw new PairingException(false);
                }
                byte[] value = read.value;
                int length = value.length;
                // Accepts 9 to 189 bytes: nine header bytes are needed, so a value of exactly 9
                // carries an empty chunk.
                if (9 > length || length >= 190) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                ByteBuffer buffer = ByteBuffer.wrap(value);
                if (buffer.get() != 1) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                List states = Arrays.asList(PairingState.values());
                byte stateIndex = buffer.get();
                // The state is picked by ordinal. Negative bytes (0x80 and above) and indices past
                // the last state give null and are rejected below.
                PairingState state = (PairingState) (stateIndex >= 0 && stateIndex < states.size()
                        ? states.get(stateIndex) : null);
                if (state == null) {
                    throw new IllegalStateException("Invalid pairing state");
                }
                byte round = buffer.get();
                // Masking with 0xffff reads the shorts unsigned, so 0xFFFF becomes 65535 and fails
                // the 2048 bounds instead of passing as a negative number.
                int received = buffer.getShort() & 0xffff;
                int offset = buffer.getShort() & 0xffff;
                int total = buffer.getShort() & 0xffff;
                // received is limited to 2048, the largest pairing payload the sender builds.
                // round is bounded to 0..3.
                if (round < 0 || round >= 4 || received > 2048) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (total > 2048 || buffer.remaining() + offset > total) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                byte[] chunk = new byte[buffer.remaining()];
                buffer.get(chunk);
                return new PairingStatus(state, round, received, offset, total, chunk);
            }
        }
        throw new InterruptedException("BLE send cancelled");
    }

    /**
     * Runs exchangeTrust; bit 1 of defaults clears the pairing key and bit 2 clears the
     * credential. InterruptedException and IOException pass through unchanged. Any other
     * exception, including a TrustException from the exchange itself, is replaced by a fresh
     * TrustException, so callers see one failure type for protocol and crypto problems.
     */
    public static Pair authenticate(BleTransport transport, byte[] pairingKey, Credential credential, int defaults) {
        try {
            if ((defaults & 1) != 0) {
                pairingKey = null;
            }
            if ((defaults & 2) != 0) {
                credential = null;
            }
            try {
                return transport.exchangeTrust(pairingKey, credential);
            } catch (InterruptedException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new TrustException();
            }
        } catch (Throwable thrown) {
            // Lets the checked exceptions kept above leave a method that declares none.
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Collects exactly length bytes from a run of trust status reads, starting with the status
     * already in hand. Each status must be in the given state, report total equal to length and
     * continue at the current offset with a non-empty chunk; anything else is a TrustException.
     * For example, a 16-byte challenge whose first chunk is 10 bytes copies bytes 0..9, requests
     * offset 10, and needs the next status to start at 10.
     */
    public static final byte[] readTrustPayload(BleTransport transport, BluetoothGattCharacteristic characteristic,
            TrustStatus status, TrustState state, int length) throws IOException, InterruptedException, TrustException {
        byte[] payload = new byte[length];
        int offset = 0;
        while (offset < length) {
            if (status.state == state && status.total == length && status.offset == offset) {
                byte[] chunk = status.chunk;
                if (chunk.length != 0) {
                    ArraysKt.copyInto(chunk, payload, offset, 0, chunk.length);
                    offset += chunk.length;
                    if (offset < length) {
                        // Continuation offsets must lie in 0..44; the largest payload read this
                        // way is the 44-byte sealed reply.
                        if (offset < 0 || offset >= 45) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Ask the watch for the rest of the payload from this offset.
                        byte[] request = ByteBuffer.allocate(3).put((byte) 2).putShort((short) offset).array();
                        transport.write(characteristic, request, 15L);
                        status = readTrustStatus(transport, characteristic);
                    }
                    continue;
                }
            }
            throw new TrustException();
        }
        return payload;
    }

    /**
     * Reads the trust characteristic and waits for its ReadEvent. A refused read or a failed GATT
     * status is an IOException, which authenticate passes on, so send can retry it. Any failure of
     * TrustCrypto.parseStatus becomes a TrustException.
     */
    public static final TrustStatus readTrustStatus(BleTransport transport, BluetoothGattCharacteristic characteristic)
            throws IOException, InterruptedException, TrustException {
        if (!transport.gatt.readCharacteristic(characteristic)) {
            throw new IOException("Watch pairing read refused");
        }
        while (!transport.cancelled && !Thread.currentThread().isInterrupted()) {
            BleEvent event = (BleEvent) transport.events.poll(15L, TimeUnit.SECONDS);
            if (event == null) {
                throw new IOException("BLE " + Reflection.getOrCreateKotlinClass(ReadEvent.class).getSimpleName() + " timed out");
            }
            if (event instanceof DisconnectedEvent) {
                throw new IOException("BLE disconnected (" + ((DisconnectedEvent) event).status + ")");
            }
            if (event instanceof ScanFailedEvent) {
                throw new IOException("BLE scan failed (" + ((ScanFailedEvent) event).errorCode + ")");
            }
            if (event instanceof ReadEvent) {
                ReadEvent read = (ReadEvent) event;
                if (read.status != BluetoothGatt.GATT_SUCCESS) {
                    throw new IOException("Watch pairing read failed (" + read.status + ")");
                }
                try {
                    return TrustCrypto.parseStatus(read.value);
                } catch (Exception e) {
                    throw new TrustException();
                }
            }
        }
        throw new InterruptedException("BLE send cancelled");
    }

    /**
     * Sends one book and returns timing and size figures once the watch's save receipt checks out.
     * Bit 0x10 of defaults clears the title, 0x20 turns off saving a new pairing and 0x40 drops
     * the credential; lower bits are not read here, so book, key, code and progress are taken as
     * passed.
     */
    public static SendResult send(BleTransport transport, byte[] book, byte[] key, String code, Function1 progress,
            String title, Credential credential, int defaults) throws IOException, InterruptedException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        try {
            String bookTitle;
            if ((defaults & 0x10) != 0) {
                bookTitle = null;
            } else {
                bookTitle = title;
            }
            boolean pairNew;
            if ((defaults & 0x20) != 0) {
                pairNew = false;
            } else {
                pairNew = true;
            }
            Credential savedCredential;
            if ((defaults & 0x40) != 0) {
                savedCredential = null;
            } else {
                savedCredential = credential;
            }
            // A closed transport or one still holding a gatt cannot start another transfer.
            if (transport.cancelled || transport.gatt != null) {
                throw new IllegalStateException("BLE sender is already in use");
            }
            int length = book.length;
            // The book must be 1 to 2,097,152 bytes; 2,097,153 is the first length rejected.
            if (1 > length || length >= 2097153) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            long scanMillis = transport.scan();
            // These survive across attempts: a key obtained on the first attempt, the built
            // transfer and the encrypted book info are reused, so a retry resends identical bytes
            // without pairing again. startedAt keeps the first moment header or body sending
            // began.
            byte[] sessionKey = key;
            int attempt = 0;
            int retries = 0;
            long startedAt = 0L;
            BookTransfer transfer = null;
            byte[] bookInfo = null;
            Throwable failure;
            // Allows up to three connection attempts. An IOException on attempt 0 or 1
            // disconnects, waits 500 ms and then 1000 ms, and reconnects to the same device. An
            // IOException on attempt 2, or any other throwable at any point, closes the transport
            // and rethrows. retries counts the reconnects for the result.
            while (true) {
                if (attempt >= 3) {
                    failure = new IllegalStateException("BLE transfer not completed");
                    break;
                }
                // An IOException leads to another attempt, anything else ends the transfer.
                IOException ioFailure;
                try {
                    transport.connect();
                    // Called early only for its check: a watch without a readable receipt
                    // characteristic fails here with UnsupportedWatchException, before any key
                    // work or book data.
                    transport.receiptCharacteristic();
                    if (sessionKey == null) {
                        sessionKey = transport.obtainKey(code, pairNew, savedCredential);
                    }
                    if (transfer == null) {
                        transfer = BleUuids.createTransfer(sessionKey, book);
                    }
                    // Fingerprints are the first 8 bytes of a SHA-256. While the watch is WAITING
                    // or HEADER it is compared against the key's fingerprint, and afterwards
                    // against the header's.
                    WatchStatus status = transport.readStatus(15L);
                    byte[] keyDigest = MessageDigest.getInstance("SHA-256").digest(sessionKey);
                    byte[] keyFingerprint = ArraysKt.copyOfRange(keyDigest, 0, 8);
                    Phase phase = status.phase;
                    // In WAITING or HEADER the header is sent from the offset the watch reports,
                    // so a header broken off earlier resumes part-way. Book info goes only in
                    // WAITING, before any header bytes.
                    if (phase == Phase.WAITING || phase == Phase.HEADER) {
                        if (!MessageDigest.isEqual(status.fingerprint, keyFingerprint)) {
                            throw new IllegalStateException("Code belongs to a different watch");
                        }
                        if (status.phase == Phase.WAITING && bookTitle != null) {
                            if (bookInfo == null) {
                                bookInfo = BookInfoCrypto.encrypt(sessionKey, bookTitle, book);
                            }
                            transport.sendBookInfo(bookInfo);
                        }
                        if (startedAt == 0L) {
                            startedAt = System.currentTimeMillis();
                        }
                        HeaderFrames headerFrames = new HeaderFrames(transport.mtu, status.offset, transfer, null);
                        Iterator frames = headerFrames.iterator();
                        while (frames.hasNext()) {
                            byte[] frame = (byte[]) frames.next();
                            // frame[1] is read as the frame's unsigned start offset in the header,
                            // after two prefix bytes, so end = start + data length. For example, a
                            // 42-byte frame starting at 40 ends at 80, which makes it the final
                            // header frame.
                            transport.sendHeaderFrame(frame, (frame[1] & 0xff) + frame.length - 2, transfer);
                        }
                        status = transport.readStatus(15L);
                    }
                    // The current status must carry the header's fingerprint. That is the status
                    // read after header sending, or the first read if the watch was already past
                    // the header. A watch receiving or holding another book is refused here.
                    byte[] headerDigest = MessageDigest.getInstance("SHA-256").digest(transfer.header);
                    byte[] headerFingerprint = ArraysKt.copyOfRange(headerDigest, 0, 8);
                    if (!MessageDigest.isEqual(status.fingerprint, headerFingerprint)) {
                        throw new IllegalStateException(("Watch is receiving a different book (phase=" + status.phase
                                + ", offset=" + status.offset + ")").toString());
                    }
                    // RECEIVING resumes the body at the watch's acknowledged offset, in windows of
                    // at most 8192 bytes. Frames are written until one reaches the window end,
                    // then a single status read acknowledges the window.
                    if (status.phase == Phase.RECEIVING) {
                        if (startedAt == 0L) {
                            startedAt = System.currentTimeMillis();
                        }
                        int offset = status.offset;
                        byte[] body = transfer.body;
                        if (offset > body.length) {
                            throw new IllegalStateException("Invalid watch progress");
                        }
                        transport.reportProgress("transferring", offset, body.length);
                        int stalls = 0;
                        while (true) {
                            body = transfer.body;
                            if (offset >= body.length) {
                                break;
                            }
                            // For example, offset 0 in a 20,000-byte body gives a limit of 8192,
                            // and offset 16,384 gives 20,000.
                            int limit = Math.min(body.length, offset + 8192);
                            PayloadFrames payloadFrames = new PayloadFrames(transport.mtu, offset, transfer, null);
                            Iterator frames = payloadFrames.iterator();
                            int sentEnd = offset;
                            while (frames.hasNext()) {
                                byte[] frame = (byte[]) frames.next();
                                BluetoothGattCharacteristic packet = transport.packetCharacteristic;
                                if (packet == null) {
                                    throw new IllegalStateException("Not connected");
                                }
                                transport.write(packet, frame, 15L);
                                // Payload frames carry a 1-byte prefix and a big-endian 4-byte
                                // start offset, so sentEnd = start + frame.length − 5. For
                                // example, a 244-byte frame at 8000 gives 8239.
                                sentEnd = ByteBuffer.wrap(frame, 1, 4).getInt() + frame.length - 5;
                                if (sentEnd >= limit) {
                                    break;
                                }
                            }
                            // The acknowledgment must still be RECEIVING with the header
                            // fingerprint and lie between the window start and sentEnd. Anything
                            // else is treated as a rejection that ends the transfer, not as a
                            // retryable error.
                            WatchStatus ack = transport.readStatus(15L);
                            if (ack.phase == Phase.RECEIVING) {
                                byte[] ackDigest = MessageDigest.getInstance("SHA-256").digest(transfer.header);
                                byte[] ackFingerprint = ArraysKt.copyOfRange(ackDigest, 0, 8);
                                if (MessageDigest.isEqual(ack.fingerprint, ackFingerprint)) {
                                    int acknowledged = ack.offset;
                                    if (offset > acknowledged || acknowledged > sentEnd) {
                                        throw new IllegalStateException("Invalid BLE acknowledgment");
                                    }
                                    // Three windows in a row with no progress raise an
                                    // IOException, which the attempt loop retries; any progress
                                    // resets the count to zero.
                                    if (acknowledged == offset) {
                                        stalls++;
                                    } else {
                                        stalls = 0;
                                    }
                                    if (stalls >= 3) {
                                        throw new IOException("Watch did not acknowledge BLE payload");
                                    }
                                    // The caller's progress is capped at the book length, because
                                    // the offsets count body bytes.
                                    progress.invoke(Math.min(acknowledged, book.length));
                                    transport.reportProgress("transferring", acknowledged, transfer.body.length);
                                    offset = acknowledged;
                                    continue;
                                }
                            }
                            throw new IllegalStateException("Watch rejected BLE book payload");
                        }
                        transport.reportProgress("completing", offset, body.length);
                        // A single byte 3 on the packet characteristic asks the watch to finish.
                        // The write and the status that verifyReceipt checks each get 60 seconds
                        // instead of 15.
                        byte[] finish = new byte[1];
                        finish[0] = 3;
                        BluetoothGattCharacteristic packet = transport.packetCharacteristic;
                        if (packet == null) {
                            throw new IllegalStateException("Not connected");
                        }
                        transport.write(packet, finish, 60L);
                        SendResult result = transport.verifyReceipt(sessionKey, transfer, transport.readStatus(60L),
                                book.length, scanMillis, System.currentTimeMillis() - startedAt, retries);
                        progress.invoke(book.length);
                        // On success the transport is closed before returning, so this instance is
                        // spent.
                        transport.close();
                        return result;
                    }
                    // Reaching IMPORTED here means the header fingerprint already matched, so no
                    // data is sent and only the receipt is checked. The elapsed time counts from
                    // startedAt when it is set, otherwise from 1.
                    if (status.phase == Phase.IMPORTED) {
                        int bookLength = book.length;
                        long now = System.currentTimeMillis();
                        long since = 1L;
                        if (startedAt >= 1L) {
                            since = startedAt;
                        }
                        SendResult result = transport.verifyReceipt(sessionKey, transfer, status, bookLength, scanMillis,
                                now - since, retries);
                        transport.close();
                        return result;
                    }
                    // Any other phase, FAILED for instance, ends the transfer without a retry.
                    throw new IllegalStateException("Watch rejected the book; restart receive mode for a new code");
                } catch (IOException e) {
                    ioFailure = e;
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                // An IOException on the third attempt becomes the final failure.
                if (attempt == 2) {
                    failure = ioFailure;
                    break;
                }
                retries++;
                try {
                    // disconnect drops the GATT and its characteristics but keeps device and
                    // cancelled, so the next attempt reconnects to the scanned device without
                    // scanning again.
                    transport.disconnect();
                    attempt++;
                    Thread.sleep(attempt * 500L);
                    continue;
                } catch (Throwable e) {
                    failure = e;
                }
                break;
            }
            // Every failing exit from the attempt loop ends here: the transport is closed, then
            // the failure is rethrown unchanged.
            transport.close();
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Writes one header frame and checks the status, up to three times. A non-final frame counts
     * as acknowledged when the watch is in HEADER at offset end. The final frame (end 80) counts
     * when the watch has moved to RECEIVING at offset 0 with the header's fingerprint. FAILED
     * stops at once; three unacknowledged writes give an IOException, which send may retry.
     */
    public final void sendHeaderFrame(byte[] frame, int end, BookTransfer transfer) throws IOException,
            InterruptedException, NoSuchAlgorithmException {
        for (int attempt = 0; attempt < 3; attempt++) {
            BluetoothGattCharacteristic packet = this.packetCharacteristic;
            if (packet == null) {
                throw new IllegalStateException("Not connected");
            }
            write(packet, frame, 15L);
            WatchStatus status = readStatus(15L);
            Phase phase = status.phase;
            int offset = status.offset;
            // The last header frame ends at 80; then the watch switches to receiving the body.
            if (end == 80) {
                if (phase == Phase.RECEIVING && offset == 0) {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(transfer.header);
                    byte[] fingerprint = ArraysKt.copyOfRange(digest, 0, 8);
                    if (MessageDigest.isEqual(status.fingerprint, fingerprint)) {
                        return;
                    }
                }
            } else if (phase == Phase.HEADER && offset == end) {
                return;
            }
            if (phase == Phase.FAILED) {
                throw new IllegalStateException("Watch rejected authentication or book");
            }
        }
        throw new IOException("Watch did not acknowledge BLE offset " + end);
    }

    /**
     * Produces the 16-byte session key. A credential takes priority and goes through the trust
     * exchange; otherwise the code must pass PairingCodes.isValid and the pairing rounds run. When
     * pairNew is set and the watch offers the trust characteristic, the paired key is then
     * confirmed through a trust exchange and the new credential is saved. Otherwise the pairing
     * key is returned without saving anything.
     */
    public final byte[] obtainKey(String code, boolean pairNew, Credential credential) {
        try {
            if (credential != null) {
                // Bit 1 only clears a pairing key that is already null, so the exchange runs in
                // credential mode; the second element of the pair is the key the watch returns.
                return (byte[]) authenticate(this, null, credential, 1).getSecond();
            }
            if (code == null) {
                throw new IllegalStateException("Required value was null.");
            }
            if (!PairingCodes.isValid(code)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            BluetoothGatt gatt = this.gatt;
            BluetoothGattService service = gatt.getService(BleUuids.SERVICE);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.PAIRING);
                if (characteristic != null) {
                    byte[] pairingKey;
                    try {
                        // Any failure in pair other than interruption, IOExceptions included, is
                        // replaced by PairingException(false).
                        pairingKey = pair(code, characteristic);
                    } catch (InterruptedException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new PairingException(false);
                    }
                    if (pairNew) {
                        BluetoothGattService trustService = this.gatt.getService(BleUuids.SERVICE);
                        if ((trustService != null ? trustService.getCharacteristic(BleUuids.TRUST) : null) != null) {
                            WatchTrustStore store = new WatchTrustStore(this.context);
                            Object lock = WatchTrustStore.LOCK;
                            List saved;
                            synchronized (lock) {
                                saved = store.load();
                            }
                            // Saving is refused while any credential is stored. The lock is held
                            // for this check, released during the trust exchange, and taken again
                            // for the write.
                            if (!saved.isEmpty()) {
                                throw new IllegalStateException("Forget the remembered watch before pairing another");
                            }
                            Pair trust = authenticate(this, pairingKey, null, 2);
                            Credential newCredential = (Credential) trust.getFirst();
                            byte[] confirmedKey = (byte[]) trust.getSecond();
                            // The key the watch returns must equal the pairing key byte for byte
                            // before anything is stored.
                            if (!MessageDigest.isEqual(pairingKey, confirmedKey)) {
                                throw new IllegalStateException("Pairing key confirmation failed");
                            }
                            synchronized (lock) {
                                try {
                                    // The store is reloaded under the lock before writing. A
                                    // credential with the same id and key needs no write, the same
                                    // id with a different key fails, and a new id is appended only
                                    // while fewer than 8 are stored.
                                    List current = store.load();
                                    Object match = null;
                                    Iterator iterator = current.iterator();
                                    while (iterator.hasNext()) {
                                        Object next = iterator.next();
                                        if (MessageDigest.isEqual(((Credential) next).id, newCredential.id)) {
                                            match = next;
                                            break;
                                        }
                                    }
                                    Credential existing = (Credential) match;
                                    if (existing == null) {
                                        if (current.size() >= 8) {
                                            throw new IllegalArgumentException("Pairing slots full");
                                        }
                                        JSONArray array = new JSONArray();
                                        ArrayList<Credential> all = new ArrayList<>(current.size() + 1);
                                        all.addAll(current);
                                        all.add(newCredential);
                                        for (Credential entry : all) {
                                            // Labels are cut to 80.
                                            array.put(new JSONObject().put("id", Base64.encodeToString(entry.id, Base64.NO_WRAP))
                                                    .put("key", Base64.encodeToString(entry.key, Base64.NO_WRAP))
                                                    .put("label", StringsKt.take(entry.label, 80)));
                                        }
                                        // The record is a version byte 1, the cipher's IV and the
                                        // AES-GCM ciphertext with its tag, bound to
                                        // WatchTrustStore.ADDITIONAL_DATA. Records over 16,384
                                        // bytes are refused before anything is written.
                                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                        // GCM picks a fresh IV here, read back by getIV.
                                        cipher.init(Cipher.ENCRYPT_MODE, WatchTrustStore.getWrappingKey(true));
                                        cipher.updateAAD(WatchTrustStore.ADDITIONAL_DATA);
                                        byte[] version = {1};
                                        byte[] iv = cipher.getIV();
                                        byte[] prefix = ArraysKt.plus(version, iv);
                                        String json = array.toString();
                                        byte[] plain = json.getBytes(Charsets.UTF_8);
                                        byte[] sealed = cipher.doFinal(plain);
                                        byte[] record = ArraysKt.plus(prefix, sealed);
                                        if (record.length > 16384) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        // The bytes are written and synced to disk before
                                        // finishWrite. On any error failWrite is called and the
                                        // error rethrown, so the earlier file content is handed
                                        // back to failWrite rather than replaced.
                                        FileOutputStream stream = store.file.startWrite();
                                        try {
                                            stream.write(record);
                                            stream.getFD().sync();
                                            store.file.finishWrite(stream);
                                        } catch (Exception e) {
                                            store.file.failWrite(stream);
                                            throw e;
                                        }
                                        // Read the store back to make sure the new credential was written.
                                        List reloaded = store.load();
                                        boolean stored = false;
                                        for (Object entry : reloaded) {
                                            Credential written = (Credential) entry;
                                            if (MessageDigest.isEqual(written.id, newCredential.id)
                                                    && MessageDigest.isEqual(written.key, newCredential.key)) {
                                                stored = true;
                                                break;
                                            }
                                        }
                                        if (!stored) {
                                            throw new IllegalStateException("Check failed.");
                                        }
                                    } else if (!MessageDigest.isEqual(existing.key, newCredential.key)) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                } catch (Exception e) {
                                    throw new TrustStoreException();
                                }
                            }
                            // At this point confirmedKey equals pairingKey, as checked above.
                            return confirmedKey;
                        }
                    }
                    return pairingKey;
                }
            }
            // PairingException(true) is thrown only when the service or the pairing characteristic
            // is missing; every other pairing failure here uses false.
            throw new PairingException(true);
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Reads the receipt characteristic and accepts the save only when all of these hold: the
     * status is IMPORTED at an offset equal to the body length with the header fingerprint, the
     * key is 16 bytes and the header 80 bytes, and the 34-byte receipt equals RECEIPT_PREFIX
     * followed by an HMAC-SHA256, keyed by the session key, over RECEIPT_LABEL, the prefix and the
     * header. Since the tag is 32 bytes, a match needs a 2-byte prefix. The result reports book
     * length, current MTU, timings and retries.
     */
    public final SendResult verifyReceipt(byte[] key, BookTransfer transfer, WatchStatus status, int bookLength,
            long scanMillis, long transferMillis, int retries) throws IOException, InterruptedException,
            InvalidKeyException, NoSuchAlgorithmException {
        if (!this.gatt.readCharacteristic(receiptCharacteristic())) {
            throw new IllegalStateException("Watch save receipt could not be read");
        }
        while (!cancelled && !Thread.currentThread().isInterrupted()) {
            BleEvent event = (BleEvent) events.poll(60L, TimeUnit.SECONDS);
            if (event == null) {
                throw new IOException("BLE " + Reflection.getOrCreateKotlinClass(ReadEvent.class).getSimpleName() + " timed out");
            }
            if (event instanceof DisconnectedEvent) {
                throw new IOException("BLE disconnected (" + ((DisconnectedEvent) event).status + ")");
            }
            if (event instanceof ScanFailedEvent) {
                throw new IOException("BLE scan failed (" + ((ScanFailedEvent) event).errorCode + ")");
            }
            if (event instanceof ReadEvent) {
                ReadEvent read = (ReadEvent) event;
                if (read.status != BluetoothGatt.GATT_SUCCESS) {
                    throw new IllegalStateException("Watch save receipt was unavailable");
                }
                byte[] receipt = read.value;
                int currentMtu = this.mtu;
                // Wrong phase, offset or fingerprint means the watch did not save this book. A
                // wrong key or header size fails as a requirement, and a wrong receipt length or
                // tag as unauthenticated.
                if (status.phase == Phase.IMPORTED) {
                    int length = transfer.body.length;
                    if (status.offset == length) {
                        byte[] digest = MessageDigest.getInstance("SHA-256").digest(transfer.header);
                        byte[] fingerprint = ArraysKt.copyOfRange(digest, 0, 8);
                        if (MessageDigest.isEqual(status.fingerprint, fingerprint)) {
                            if (key.length == 16) {
                                byte[] header = transfer.header;
                                if (header.length == 80) {
                                    if (receipt.length == 34) {
                                        // The receipt is the prefix followed by an HMAC over the header.
                                        byte[] prefix = BleUuids.RECEIPT_PREFIX;
                                        byte[] signed = ArraysKt.plus(prefix, header);
                                        byte[] label = BleUuids.RECEIPT_LABEL;
                                        Mac mac = Mac.getInstance("HmacSHA256");
                                        mac.init(new SecretKeySpec(key, "HmacSHA256"));
                                        byte[] tag = mac.doFinal(ArraysKt.plus(label, signed));
                                        if (MessageDigest.isEqual(receipt, ArraysKt.plus(prefix, tag))) {
                                            return new SendResult(bookLength, currentMtu, scanMillis, transferMillis,
                                                    retries);
                                        }
                                    }
                                    throw new IllegalStateException("Watch save receipt was not authenticated");
                                }
                            }
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                    }
                }
                throw new IllegalStateException("Watch did not save the book");
            }
        }
        throw new InterruptedException("BLE send cancelled");
    }

    @Override
    public final void close() {
        cancelled = true;
        try {
            BluetoothLeScanner scanner = this.scanner;
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
        }
        this.scanner = null;
        disconnect();
    }

    /**
     * Opens a direct LE GATT link to the scanned device and waits in turn for ConnectedEvent (20
     * s) and ServicesDiscoveredEvent (15 s). If the MTU request is accepted it also waits for
     * MtuChangedEvent (15 s). The book service with its packet and status characteristics is
     * required, and the method ends by asking for high connection priority.
     */
    public final void connect() throws IOException, InterruptedException {
        // Clearing drops events left from a previous attempt, so a stale DisconnectedEvent cannot
        // end this one.
        events.clear();
        // autoConnect false makes a direct connection attempt.
        BluetoothGatt connected = device.connectGatt(this.context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (connected == null) {
            throw new IOException("Cannot open BLE connection");
        }
        // gatt is stored before the waits, so disconnect and close can release the link if a wait
        // fails.
        this.gatt = connected;
        while (!cancelled && !Thread.currentThread().isInterrupted()) {
            BleEvent event = (BleEvent) events.poll(20L, TimeUnit.SECONDS);
            if (event == null) {
                throw new IOException("BLE " + Reflection.getOrCreateKotlinClass(ConnectedEvent.class).getSimpleName()
                        + " timed out");
            }
            if (event instanceof DisconnectedEvent) {
                throw new IOException("BLE disconnected (" + ((DisconnectedEvent) event).status + ")");
            }
            if (event instanceof ScanFailedEvent) {
                throw new IOException("BLE scan failed (" + ((ScanFailedEvent) event).errorCode + ")");
            }
            if (event instanceof ConnectedEvent) {
                if (!this.gatt.discoverServices()) {
                    throw new IllegalStateException("Cannot discover watch service");
                }
                while (!cancelled && !Thread.currentThread().isInterrupted()) {
                    BleEvent discovery = (BleEvent) events.poll(15L, TimeUnit.SECONDS);
                    if (discovery == null) {
                        throw new IOException("BLE "
                                + Reflection.getOrCreateKotlinClass(ServicesDiscoveredEvent.class).getSimpleName() + " timed out");
                    }
                    if (discovery instanceof DisconnectedEvent) {
                        throw new IOException("BLE disconnected ("
                                + ((DisconnectedEvent) discovery).status + ")");
                    }
                    if (discovery instanceof ScanFailedEvent) {
                        throw new IOException("BLE scan failed ("
                                + ((ScanFailedEvent) discovery).errorCode + ")");
                    }
                    if (discovery instanceof ServicesDiscoveredEvent) {
                        if (((ServicesDiscoveredEvent) discovery).status != BluetoothGatt.GATT_SUCCESS) {
                            throw new IllegalStateException("Service discovery failed");
                        }
                        BluetoothGattService service = this.gatt.getService(BleUuids.SERVICE);
                        if (service == null) {
                            throw new IllegalStateException("Watch has no book service");
                        }
                        BluetoothGattCharacteristic packet = service.getCharacteristic(BleUuids.PACKET);
                        if (packet == null) {
                            throw new IllegalStateException("Watch has no packet characteristic");
                        }
                        packetCharacteristic = packet;
                        BluetoothGattCharacteristic status = service.getCharacteristic(BleUuids.STATUS);
                        if (status == null) {
                            throw new IllegalStateException("Watch has no status characteristic");
                        }
                        statusCharacteristic = status;
                        // The MTU is reset for each link, and 247 is asked for. A refused request,
                        // a failed status or a value below 23 leaves it at 23; a grant of 185, for
                        // example, sets it to 185.
                        mtu = 23;
                        if (this.gatt.requestMtu(247)) {
                            BleEvent mtuEvent;
                            do {
                                if (cancelled || Thread.currentThread().isInterrupted()) {
                                    throw new InterruptedException("BLE send cancelled");
                                }
                                mtuEvent = (BleEvent) events.poll(15L, TimeUnit.SECONDS);
                                if (mtuEvent == null) {
                                    throw new IOException("BLE "
                                            + Reflection.getOrCreateKotlinClass(MtuChangedEvent.class).getSimpleName() + " timed out");
                                }
                                if (mtuEvent instanceof DisconnectedEvent) {
                                    throw new IOException("BLE disconnected ("
                                            + ((DisconnectedEvent) mtuEvent).status + ")");
                                }
                                if (mtuEvent instanceof ScanFailedEvent) {
                                    throw new IOException("BLE scan failed ("
                                            + ((ScanFailedEvent) mtuEvent).errorCode + ")");
                                }
                            } while (!(mtuEvent instanceof MtuChangedEvent));
                            MtuChangedEvent changed = (MtuChangedEvent) mtuEvent;
                            if (changed.status == BluetoothGatt.GATT_SUCCESS) {
                                int granted = changed.mtu;
                                if (granted >= 23) {
                                    mtu = granted;
                                }
                            }
                        }
                        // The result of the priority request is ignored; the connection is usable
                        // either way.
                        this.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                        return;
                    }
                }
                throw new InterruptedException("BLE send cancelled");
            }
        }
        throw new InterruptedException("BLE send cancelled");
    }

    /**
     * Runs three rounds of JPAKEUtil steps on the participant of a PairingSession built from the
     * code, over the pairing characteristic. Each round builds this side's payload, sends it in
     * acknowledged frames, reads the watch's reply in chunks and feeds it to session.receive. The
     * watch must start in IDLE or FAILED, and the result is a copy of session.sharedKey, which
     * must be set after round 3.
     */
    public final byte[] pair(String code, BluetoothGattCharacteristic characteristic) throws IOException,
            InterruptedException, CryptoException {
        if (!Arrays.asList(new PairingState[]{PairingState.IDLE, PairingState.FAILED})
                .contains(readPairingStatus(this, characteristic).state)) {
            throw new PairingException(false);
        }
        PairingSession session = new PairingSession(code);
        int round = 1;
        while (round < 4) {
            // Each round needs the session to report this round, no payload already sent and no
            // shared key yet; otherwise the check fails.
            if (round != session.round || session.sent || session.sharedKey != null) {
                throw new IllegalStateException("Check failed.");
            }
            session.sent = true;
            PakeState pake = session.pake;
            ByteBuffer buffer = ByteBuffer.allocate(2048);
            byte roundByte = (byte) round;
            buffer.put(roundByte);
            PakeParticipant participant = pake.participant;
            if (round != 1) {
                if (round != 2) {
                    if (round != 3) {
                        throw new IllegalStateException("Invalid pairing round");
                    }
                    BigInteger keyingMaterial = pake.keyingMaterial;
                    if (keyingMaterial == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    int state = participant.state;
                    String participantId = participant.participantId;
                    // Round 3 needs the participant in state 50..59, which the messages describe
                    // as keying material calculated with no round-3 payload made; it then moves to
                    // 60. The payload is the round byte, the id bytes and a 32-byte tag.
                    if (state >= 60) {
                        throw new IllegalStateException("Round3 payload already created for " + participantId);
                    }
                    if (state < 50) {
                        throw new IllegalStateException("Keying material must be calculated prior to creating Round3 payload for "
                                + participantId);
                    }
                    BigInteger macTag = JPAKEUtil.calculateMacTag(participant.participantId, participant.partnerId,
                            participant.gx1, participant.gx2, participant.gx3, participant.gx4, keyingMaterial,
                            participant.digest);
                    participant.state = 60;
                    byte[] idBytes = participantId.getBytes(Charsets.UTF_8);
                    buffer.put(idBytes);
                    byte[] tagBytes = macTag.toByteArray();
                    if (tagBytes.length > 32) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // Sign-extend the tag to a fixed 32 bytes.
                    int padLength = 32 - tagBytes.length;
                    byte[] padding = new byte[padLength];
                    for (int index = 0; index < padLength; index++) {
                        // For example, a positive 31-byte tag gets one 0x00 in front, while a
                        // negative one gets 0xFF bytes.
                        padding[index] = macTag.signum() < 0 ? (byte) -1 : (byte) 0;
                    }
                    buffer.put(padding).put(tagBytes);
                } else {
                    int state = participant.state;
                    String participantId = participant.participantId;
                    // Round 2 needs state 20..29 and then sets 30. The base is gx1·gx3·gx4 mod p,
                    // and the exponent is x2 times the secret from calculateSecret, reduced mod q.
                    // The payload is the round byte, the id, A as 384 unsigned bytes, then the
                    // proof integers via PakeState.putIntegers.
                    if (state >= 30) {
                        throw new IllegalStateException("Round2 payload already created for " + participantId);
                    }
                    if (state < 20) {
                        throw new IllegalStateException("Round1 payload must be validated prior to creating Round2 payload for "
                                + participantId);
                    }
                    BigInteger p = participant.p;
                    BigInteger base = participant.gx1.multiply(participant.gx3).multiply(participant.gx4).mod(p);
                    BigInteger secret = participant.calculateSecret();
                    BigInteger x2s = participant.x2.multiply(secret);
                    BigInteger q = participant.q;
                    BigInteger x2sModQ = x2s.mod(q);
                    BigInteger a = JPAKEUtil.calculateA(p, q, base, x2sModQ, participant.random);
                    Digest digest = participant.digest;
                    SecureRandom random = participant.random;
                    BigInteger[] proof = JPAKEUtil.calculateZeroKnowledgeProof(p, q, base, a, x2sModQ, participant.participantId,
                            digest, random);
                    participant.state = 30;
                    JPAKEUtil.validateNotNull(participantId, "participantId");
                    JPAKEUtil.validateNotNull(a, "a");
                    BigInteger[] proofCopy = Arrays.copyOf(proof, 2);
                    byte[] idBytes = participantId.getBytes(Charsets.UTF_8);
                    buffer.put(idBytes);
                    buffer.put(BigIntegers.asUnsignedByteArray(384, a));
                    PakeState.putIntegers(buffer, Arrays.copyOf(proofCopy, proofCopy.length));
                }
            } else {
                // Round 1 needs a state below 10 and then sets 10. It draws x1 from [0, q−1] and
                // x2 from [1, q−1], computes g^x1 and g^x2 with a proof each, and writes the round
                // byte, the id, gx1 and gx2 as 384 unsigned bytes each, then both proofs. Filling
                // more than the 2048-byte buffer throws BufferOverflowException.
                int state = participant.state;
                String participantId = participant.participantId;
                if (state >= 10) {
                    throw new IllegalStateException("Round1 payload already created for " + participantId);
                }
                BigInteger one = BigInteger.ONE;
                BigInteger q = participant.q;
                BigInteger qMinusOne = q.subtract(one);
                BigInteger zero = BigInteger.ZERO;
                SecureRandom random = participant.random;
                participant.x1 = BigIntegers.createRandomInRange(zero, qMinusOne, random);
                participant.x2 = BigIntegers.createRandomInRange(one, q.subtract(one), random);
                BigInteger x1 = participant.x1;
                BigInteger p = participant.p;
                BigInteger generator = participant.g;
                participant.gx1 = JPAKEUtil.calculateGx(p, q, generator, x1, random);
                participant.gx2 = JPAKEUtil.calculateGx(p, q, generator, participant.x2, random);
                BigInteger[] proof1 = JPAKEUtil.calculateZeroKnowledgeProof(p, q, generator, participant.gx1, participant.x1,
                        participant.participantId, participant.digest, participant.random);
                BigInteger[] proof2 = JPAKEUtil.calculateZeroKnowledgeProof(p, q, generator, participant.gx2, participant.x2,
                        participant.participantId, participant.digest, participant.random);
                participant.state = 10;
                BigInteger gx1 = participant.gx1;
                BigInteger gx2 = participant.gx2;
                JPAKEUtil.validateNotNull(participantId, "participantId");
                JPAKEUtil.validateNotNull(gx1, "gx1");
                JPAKEUtil.validateNotNull(gx2, "gx2");
                BigInteger[] proof1Copy = Arrays.copyOf(proof1, 2);
                BigInteger[] proof2Copy = Arrays.copyOf(proof2, 2);
                byte[] idBytes = participantId.getBytes(Charsets.UTF_8);
                buffer.put(idBytes);
                buffer.put(BigIntegers.asUnsignedByteArray(384, gx1));
                buffer.put(BigIntegers.asUnsignedByteArray(384, gx2));
                PakeState.putIntegers(buffer, Arrays.copyOf(proof1Copy, proof1Copy.length));
                PakeState.putIntegers(buffer, Arrays.copyOf(proof2Copy, proof2Copy.length));
            }
            byte[] raw = buffer.array();
            // The payload is trimmed to the bytes actually written; round 1's payload is also kept
            // in pake.round1Payload.
            byte[] payload = Arrays.copyOf(raw, buffer.position());
            if (round == 1) {
                pake.round1Payload = payload;
            }
            int frameSpace = this.mtu;
            if (1 <= round && round < 4) {
                int length = payload.length;
                // The payload must be 1..2048 bytes and the MTU at least 23. Chunks are min(mtu −
                // 3, 200) − 6 bytes, behind a 6-byte header of 1, round, start and total. For
                // example, MTU 247 gives 194-byte chunks, so a 1000-byte payload goes out as 6
                // frames starting at 0, 194, 388, 582, 776 and 970; MTU 23 gives 14-byte chunks.
                if (1 <= length && length < 2049 && frameSpace >= 23) {
                    frameSpace -= 3;
                    int chunkSize = Math.min(frameSpace, 200) - 6;
                    IntRange indices = new IntRange(0, payload.length - 1);
                    if (chunkSize <= 0) {
                        throw new IllegalArgumentException("Step must be positive, was: " + chunkSize + ".");
                    }
                    IntProgression starts = IntProgression.Companion.fromClosedRange(0, indices.getLast(), chunkSize);
                    ArrayList frames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(starts, 10));
                    Iterator iterator = starts.iterator();
                    while (iterator.hasNext()) {
                        int start = ((IntIterator) iterator).nextInt();
                        int end = Math.min(payload.length, start + chunkSize);
                        frames.add(ByteBuffer.allocate(end + 6 - start).put((byte) 1).put(roundByte)
                                .putShort((short) start).putShort((short) payload.length)
                                .put(payload, start, end - start).array());
                    }
                    Iterator frameIterator = frames.iterator();
                    PairingStatus status = null;
                    PairingState ready = PairingState.READY;
                    while (frameIterator.hasNext()) {
                        byte[] frame = (byte[]) frameIterator.next();
                        // expected = start + data length. The watch must report this round with
                        // received equal to expected while RECEIVING or READY. Each frame gets up
                        // to three writes before an IOException; a wrong state is a
                        // PairingException at once.
                        int expected = (ByteBuffer.wrap(frame, 2, 2).getShort() & 0xffff) + frame.length - 6;
                        boolean acknowledged = false;
                        for (int attempt = 0; attempt < 3; attempt++) {
                            write(characteristic, frame, 15L);
                            status = readPairingStatus(this, characteristic);
                            if (!Arrays.asList(new PairingState[]{PairingState.RECEIVING, ready})
                                    .contains(status.state)) {
                                throw new PairingException(false);
                            }
                            acknowledged = status.round == round && status.received == expected;
                            if (acknowledged) {
                                break;
                            }
                        }
                        if (!acknowledged) {
                            throw new IOException("Pairing frame was not acknowledged");
                        }
                    }
                    if (status == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    // After the last frame the watch must be READY, meaning its reply for this
                    // round is available.
                    if (status.state != ready) {
                        throw new PairingException(false);
                    }
                    // The reply of total bytes is gathered from chunks; every status must stay
                    // READY in this round with a matching offset and total. A continuation request
                    // is 6 bytes: 1, the round with its high bit set, the offset and a zero short.
                    // For example, a total of 900 with a 180-byte first chunk next asks for offset
                    // 180.
                    int total = status.total;
                    byte[] response = new byte[total];
                    int offset = 0;
                    while (offset < total) {
                        if (status.state == ready && status.round == round && status.offset == offset
                                && status.total == total) {
                            byte[] chunk = status.chunk;
                            if (chunk.length != 0) {
                                ArraysKt.copyInto(chunk, response, offset, 0, chunk.length);
                                offset += chunk.length;
                                if (offset < total) {
                                    if (1 > round || round >= 4 || offset < 0 || offset >= 2048) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    // Ask the watch for the rest of its reply from this offset.
                                    byte[] request = ByteBuffer.allocate(6).put((byte) 1).put((byte) (round | 0x80))
                                            .putShort((short) offset).putShort((short) 0).array();
                                    write(characteristic, request, 15L);
                                    status = readPairingStatus(this, characteristic);
                                }
                                continue;
                            }
                        }
                        throw new PairingException(false);
                    }
                    try {
                        // The watch's reply drives the session forward; any failure to accept it
                        // is a PairingException(false).
                        session.receive(round, response);
                    } catch (Exception e) {
                        throw new PairingException(false);
                    }
                    round++;
                    continue;
                }
            }
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] sharedKey = session.sharedKey;
        if (sharedKey == null) {
            throw new IllegalStateException("Pairing has not been confirmed");
        }
        return Arrays.copyOf(sharedKey, sharedKey.length);
    }

    /**
     * Reads a 16-byte challenge, then builds a request. With a pairing key it is mode 1, carrying
     * a fresh random 16-byte id and a label from the device name; otherwise it is mode 2 with the
     * saved credential. The request goes out in acknowledged frames. The 44-byte reply is split
     * into a 12-byte IV and 32 sealed bytes and opened by TrustCrypto.decryptReply under the
     * credential key, with the request's third element followed by the message as extra input. The
     * result pairs the credential with the returned 16-byte key.
     */
    public final Pair exchangeTrust(byte[] pairingKey, Credential credential) throws IOException, InterruptedException,
            InvalidKeyException, NoSuchAlgorithmException, TrustException {
        BluetoothGattService service = this.gatt.getService(BleUuids.SERVICE);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.TRUST);
            if (characteristic != null) {
                byte[] challenge = readTrustPayload(this, characteristic, readTrustStatus(this, characteristic),
                        TrustState.CHALLENGE, 16);
                TrustStatus status = null;
                Triple request;
                if (pairingKey != null) {
                    BluetoothDevice device = this.device;
                    String name;
                    if (device != null) {
                        name = device.getName();
                    } else {
                        name = null;
                    }
                    // The label is the device name or empty, cut to its first 80 characters, with
                    // control characters replaced by spaces. For example, "Watch\tA" becomes
                    // "Watch A"; a limit of −1 means nothing is truncated further.
                    String label = StringsKt.take(name == null ? "" : name, 80);
                    ArrayList chars = new ArrayList<>(label.length());
                    for (int index = 0; index < label.length(); index++) {
                        char charAt = label.charAt(index);
                        if (Character.isISOControl(charAt)) {
                            charAt = ' ';
                        }
                        chars.add(Character.valueOf(charAt));
                    }
                    String cleanLabel = CollectionsKt.joinToString(chars, "", "", "", -1, "...", null);
                    if (pairingKey.length != 16) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    byte[] id = new byte[16];
                    TrustCrypto.random.nextBytes(id);
                    // The new credential's key is derived by hmacSha256 from the pairing key, the
                    // fixed credential label and the id, so it differs for every pairing.
                    request = TrustCrypto.buildRequest(1, new Credential(id, cleanLabel,
                            TrustCrypto.hmacSha256(pairingKey, "WT-TRUST-v1/credential", id)), pairingKey, challenge);
                } else {
                    if (credential == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    request = TrustCrypto.buildRequest(2, credential, credential.key, challenge);
                }
                Credential result = (Credential) request.getFirst();
                int frameMtu = this.mtu;
                byte[] message = (byte[]) request.getSecond();
                TrustFrames trustFrames = new TrustFrames(message, frameMtu, null);
                Iterator frames = trustFrames.iterator();
                TrustState ready = TrustState.READY;
                while (frames.hasNext()) {
                    byte[] frame = (byte[]) frames.next();
                    write(characteristic, frame, 15L);
                    status = readTrustStatus(this, characteristic);
                    // Trust frames have a 5-byte header with the start offset in bytes 1–2, so
                    // expected = start + data length. Each frame is written once; a mismatch in
                    // count or state is a TrustException, with no rewrite.
                    int expected = (ByteBuffer.wrap(frame, 1, 2).getShort() & 0xffff) + frame.length - 5;
                    if (status.received != expected
                            || !Arrays.asList(new TrustState[]{TrustState.RECEIVING, ready}).contains(status.state)) {
                        throw new TrustException();
                    }
                }
                if (status == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                // The status after the last frame already carries the first reply chunk, and the
                // rest is requested from there in the READY state.
                byte[] sealed = readTrustPayload(this, characteristic, status, ready, 44);
                if (sealed.length != 44) {
                    throw new TrustException();
                }
                byte[] confirmedKey;
                try {
                    // The reply is a 12-byte IV followed by the sealed key.
                    confirmedKey = TrustCrypto.decryptReply(result.key, ArraysKt.copyOfRange(sealed, 0, 12),
                            ArraysKt.plus((byte[]) request.getThird(), message), ArraysKt.copyOfRange(sealed, 12, sealed.length));
                    if (confirmedKey.length != 16) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                } catch (Exception e) {
                    throw new TrustException();
                }
                return new Pair(result, confirmedKey);
            }
        }
        throw new TrustException();
    }

    /**
     * A failing listener cannot abort a transfer: every throwable from it is discarded.
     */
    public final void reportProgress(String stage, int done, int total) {
        try {
            progressListener.invoke(new ProgressInfo(stage, done, total));
        } catch (Throwable e) {
        }
    }

    /**
     * Reads the status characteristic and waits for its ReadEvent. A refused read or failed GATT
     * status is an IllegalStateException, which ends send instead of retrying. The phase is
     * matched by its code among Phase.values().
     */
    public final WatchStatus readStatus(long timeoutSeconds) throws IOException, InterruptedException {
        if (!this.gatt.readCharacteristic(this.statusCharacteristic)) {
            throw new IllegalStateException("BLE status read refused");
        }
        while (!cancelled && !Thread.currentThread().isInterrupted()) {
            BleEvent event = (BleEvent) events.poll(timeoutSeconds, TimeUnit.SECONDS);
            if (event == null) {
                throw new IOException("BLE " + Reflection.getOrCreateKotlinClass(ReadEvent.class).getSimpleName() + " timed out");
            }
            if (event instanceof DisconnectedEvent) {
                throw new IOException("BLE disconnected (" + ((DisconnectedEvent) event).status + ")");
            }
            if (event instanceof ScanFailedEvent) {
                throw new IOException("BLE scan failed (" + ((ScanFailedEvent) event).errorCode + ")");
            }
            if (event instanceof ReadEvent) {
                ReadEvent read = (ReadEvent) event;
                if (read.status != BluetoothGatt.GATT_SUCCESS) {
                    throw new IllegalStateException("BLE status read failed");
                }
                byte[] value = read.value;
                // Phase code, 4-byte offset and an 8-byte fingerprint.
                if (value.length != 13) {
                    throw new IllegalArgumentException("Invalid BLE status");
                }
                Iterator phases = Arrays.asList(Phase.values()).iterator();
                Object found;
                do {
                    if (!phases.hasNext()) {
                        found = null;
                        break;
                    }
                    found = phases.next();
                } while (((Phase) found).code != (value[0] & 0xff));
                Phase phase = (Phase) found;
                if (phase == null) {
                    throw new IllegalStateException("Unknown BLE phase");
                }
                // The offset is big-endian and signed, so bytes 00 01 00 00 give 65536, and a
                // first byte of 0x80 or more gives a negative value, which is rejected.
                int offset = ByteBuffer.wrap(value, 1, 4).getInt();
                if (offset < 0) {
                    throw new IllegalArgumentException("Negative BLE offset");
                }
                return new WatchStatus(phase, offset, ArraysKt.copyOfRange(value, 5, 13));
            }
        }
        throw new InterruptedException("BLE send cancelled");
    }

    /**
     * Clears the characteristics first. disconnect and close are each guarded on their own, so
     * close still runs if disconnect throws. Afterwards gatt is null, so write fails with "Not
     * connected" and send and fetchLanAddress accept a new link.
     */
    public final void disconnect() {
        packetCharacteristic = null;
        statusCharacteristic = null;
        try {
            BluetoothGatt gatt = this.gatt;
            if (gatt != null) {
                gatt.disconnect();
            }
        } catch (Exception e) {
        }
        try {
            BluetoothGatt gatt = this.gatt;
            if (gatt != null) {
                gatt.close();
            }
        } catch (Exception e) {
        }
        this.gatt = null;
    }

    /**
     * Returns the receipt characteristic only if it exists and has the read property; otherwise it
     * throws UnsupportedWatchException.
     */
    public final BluetoothGattCharacteristic receiptCharacteristic() {
        BluetoothGatt gatt = this.gatt;
        BluetoothGattService service = gatt.getService(BleUuids.SERVICE);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.RECEIPT);
            if (characteristic != null) {
                // The receipt has to be readable.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                    characteristic = null;
                }
                if (characteristic != null) {
                    return characteristic;
                }
            }
        }
        throw new UnsupportedWatchException("Update both apps for authenticated BLE save confirmation");
    }

    /**
     * Needs an enabled adapter and an LE scanner, and scans in low-latency mode for the book
     * service. It waits until a DeviceFoundEvent arrives, with each poll allowed 25 seconds, and
     * takes the first device found. The scanner is stopped in finally on every path, and the
     * method returns the milliseconds from just before the scan started.
     */
    public final long scan() throws IOException, InterruptedException {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        if (manager != null) {
            BluetoothAdapter adapter = manager.getAdapter();
            if (adapter != null) {
                if (!adapter.isEnabled()) {
                    throw new IllegalStateException("Turn on Bluetooth first");
                }
                long startedAt = System.currentTimeMillis();
                BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
                if (leScanner == null) {
                    throw new IllegalStateException("BLE scanner not available");
                }
                this.scanner = leScanner;
                // Filtered to devices advertising the book service.
                leScanner.startScan(Collections.singletonList(new ScanFilter.Builder()
                                .setServiceUuid(new ParcelUuid(BleUuids.SERVICE)).build()),
                        new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
                try {
                    BleEvent event;
                    do {
                        if (cancelled || Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("BLE send cancelled");
                        }
                        event = (BleEvent) events.poll(25L, TimeUnit.SECONDS);
                        if (event == null) {
                            throw new IOException("BLE " + Reflection.getOrCreateKotlinClass(DeviceFoundEvent.class).getSimpleName()
                                    + " timed out");
                        }
                        if (event instanceof DisconnectedEvent) {
                            throw new IOException("BLE disconnected (" + ((DisconnectedEvent) event).status + ")");
                        }
                        if (event instanceof ScanFailedEvent) {
                            throw new IOException("BLE scan failed (" + ((ScanFailedEvent) event).errorCode + ")");
                        }
                    } while (!(event instanceof DeviceFoundEvent));
                    device = ((DeviceFoundEvent) event).device;
                } finally {
                    BluetoothLeScanner active = this.scanner;
                    if (active != null) {
                        active.stopScan(scanCallback);
                    }
                    this.scanner = null;
                }
                return System.currentTimeMillis() - startedAt;
            }
        }
        throw new IllegalStateException("Bluetooth not available");
    }

    /**
     * Does nothing when the service or BOOK_INFO characteristic is missing. Otherwise each frame
     * is written and the characteristic read back. The value must be 2 bytes holding an unsigned
     * acknowledged count between expected and info.length, where expected is the frame's first
     * short as start plus the data after a 4-byte header. For example, a 100-byte frame starting
     * at 0 expects at least 96.
     */
    public final void sendBookInfo(byte[] info) throws IOException, InterruptedException {
        BluetoothGattService service = this.gatt.getService(BleUuids.SERVICE);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.BOOK_INFO);
            if (characteristic != null) {
                int frameMtu = this.mtu;
                BookInfoFrames infoFrames = new BookInfoFrames(info, frameMtu, null);
                Iterator frames = infoFrames.iterator();
                frameLoop:
                while (frames.hasNext()) {
                    byte[] frame = (byte[]) frames.next();
                    write(characteristic, frame, 15L);
                    if (!this.gatt.readCharacteristic(characteristic)) {
                        throw new IllegalStateException("Book info acknowledgment refused");
                    }
                    while (!cancelled && !Thread.currentThread().isInterrupted()) {
                        BleEvent event = (BleEvent) events.poll(15L, TimeUnit.SECONDS);
                        if (event == null) {
                            throw new IOException("BLE " + Reflection.getOrCreateKotlinClass(ReadEvent.class).getSimpleName()
                                    + " timed out");
                        }
                        if (event instanceof DisconnectedEvent) {
                            throw new IOException("BLE disconnected ("
                                    + ((DisconnectedEvent) event).status + ")");
                        }
                        if (event instanceof ScanFailedEvent) {
                            throw new IOException("BLE scan failed ("
                                    + ((ScanFailedEvent) event).errorCode + ")");
                        }
                        if (event instanceof ReadEvent) {
                            ReadEvent read = (ReadEvent) event;
                            int expected = (ByteBuffer.wrap(frame).getShort() & 0xffff) + frame.length - 4;
                            if (read.status == BluetoothGatt.GATT_SUCCESS) {
                                byte[] value = read.value;
                                if (value.length == 2) {
                                    int length = info.length;
                                    int acknowledged = ByteBuffer.wrap(value).getShort() & 0xffff;
                                    if (expected <= acknowledged && acknowledged <= length) {
                                        continue frameLoop;
                                    }
                                }
                            }
                            throw new IllegalStateException("Book info not acknowledged");
                        }
                    }
                    throw new InterruptedException("BLE send cancelled");
                }
            }
        }
    }

    /**
     * Sends one write with response and waits for its WrittenResult. On API 33 and later the
     * status code comes from GattWriteCompat; earlier releases set the value on the characteristic
     * and use the boolean writeCharacteristic. A refused request is an IllegalStateException,
     * which send does not retry; a GATT error status is an IOException, which it does.
     */
    public final void write(BluetoothGattCharacteristic characteristic, byte[] bytes, long timeoutSeconds)
            throws IOException, InterruptedException {
        BluetoothGatt gatt = this.gatt;
        if (gatt == null) {
            throw new IllegalStateException("Not connected");
        }
        // A write with response, which is why every write waits for a WrittenResult before the
        // next request.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (GattWriteCompat.writeCharacteristic(gatt, characteristic, bytes) != BluetoothStatusCodes.SUCCESS) {
                throw new IllegalStateException("BLE packet write refused");
            }
        } else {
            characteristic.setValue(bytes);
            if (!gatt.writeCharacteristic(characteristic)) {
                throw new IllegalStateException("BLE packet write refused");
            }
        }
        while (!cancelled && !Thread.currentThread().isInterrupted()) {
            BleEvent event = (BleEvent) events.poll(timeoutSeconds, TimeUnit.SECONDS);
            if (event == null) {
                throw new IOException("BLE " + Reflection.getOrCreateKotlinClass(WrittenResult.class).getSimpleName() + " timed out");
            }
            if (event instanceof DisconnectedEvent) {
                throw new IOException("BLE disconnected (" + ((DisconnectedEvent) event).status + ")");
            }
            if (event instanceof ScanFailedEvent) {
                throw new IOException("BLE scan failed (" + ((ScanFailedEvent) event).errorCode + ")");
            }
            if (event instanceof WrittenResult) {
                WrittenResult written = (WrittenResult) event;
                if (written.status != BluetoothGatt.GATT_SUCCESS) {
                    throw new IOException("Watch rejected BLE packet (" + written.status + ")");
                }
                return;
            }
        }
        throw new InterruptedException("BLE send cancelled");
    }

    // Rethrows checked exceptions from methods that do not declare them.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is rethrown as it is. At call
        // sites T is inferred as RuntimeException, so checked exceptions leave undeclared; callers
        // write throw before the call, though it never returns.
        throw (T) thrown;
    }
}
