// Stand-in for the watch app's book receiver over Bluetooth LE (and the radio between phone and
// watch, through Robolectric's Bluetooth shadows). It advertises the book service, exposes its
// characteristics, and speaks the watch side of what BleTransport speaks: J-PAKE pairing with the
// code it shows, the remembered-phone trust exchange, book info, header and payload frames, the
// authenticated save receipt, and its Wi-Fi endpoint. It keeps the book it imported.
// The protocol's constants come from the app's own classes (BleUuids, Phase, PairingState,
// TrustState, PairingSession, CryptoRegistry, CryptoConstants, DhGroupParams).
package com.aldalin.wristtale;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.agreement.jpake.JPAKEParticipant;
import org.bouncycastle.crypto.agreement.jpake.JPAKERound1Payload;
import org.bouncycastle.crypto.agreement.jpake.JPAKERound2Payload;
import org.bouncycastle.crypto.agreement.jpake.JPAKERound3Payload;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.util.BigIntegers;

import unnamed.BleUuids;
import unnamed.CryptoConstants;
import unnamed.CryptoRegistry;
import unnamed.DhGroupParams;
import unnamed.IdUtil;
import unnamed.PairingSession;
import unnamed.PairingState;
import unnamed.Phase;
import unnamed.TrustState;
import unnamed.WatchTrustStore;

/**
 * All protocol state is guarded by this object's monitor; write, read, connected's setup,
 * sessionKey and imported lock it.
 */
public final class BleWatch {
    public static final String ADDRESS = "5A:7E:00:00:00:01";
    public static final String NAME = "Watch stand-in";
    /**
     * The status the phone gets for a refused write or a failed read; 0 means success.
     */
    private static final int GATT_ERROR = 257;

    /** The code the watch shows for pairing. */
    public final String code;
    /** The watch's Wi-Fi endpoint [2][IPv4][port], or null when its Wi-Fi is off. */
    public volatile byte[] lanEndpoint;
    /** Answer a forged save receipt. */
    public volatile boolean forgeReceipt;

    /** The book the watch imported last, and its title from the book info. */
    public volatile byte[] received;
    public volatile String title;
    /** Remembered phones: credential id (hex) to credential key. */
    public final Map<String, byte[]> rememberedPhones = new HashMap<>();

    private final BluetoothGattService service = new BluetoothGattService(BleUuids.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    /** Stops the watch at the next payload frame. */
    final HoldPoint atPayload = new HoldPoint();

    // The session.
    private byte[] key;
    private byte[] pairingKey;
    // The transfer.
    private Phase phase = Phase.WAITING;
    /**
     * Header layout: [0,4) body length, [4,16) GCM IV, [16,48) SHA-256 of the sealed body, [48,80)
     * MAC over [0,48).
     */
    private final byte[] header = new byte[80];
    private int headerReceived;
    private byte[] body;
    private int bodyReceived;
    private byte[] info;
    private int infoReceived;
    // Pairing.
    private PairingState pairingState = PairingState.IDLE;
    private int pairingRound;
    private byte[] inbound;
    private int inboundReceived;
    private byte[] reply = new byte[0];
    private int replyOffset;
    private JPAKEParticipant participant;
    private BigInteger keyingMaterial;
    private byte[] phoneRound1;
    // Trust.
    private TrustState trustState;
    private final byte[] challenge = new byte[16];
    /**
     * Trust request: [0] kind, [1,17) credential id, [17,33) covered by the MAC only, [33,65) the
     * MAC.
     */
    private final byte[] trustMessage = new byte[65];
    private int trustReceived;
    private byte[] trustReply;
    private int trustOffset;

    private BleWatch(String code) {
        this.code = code;
    }

    /** Switches Bluetooth on and puts the watch in range, advertising the book service. */
    public static BleWatch install(Context context, String code) {
        BleWatch watch = new BleWatch(code);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(watch::connected);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -45, SystemClock.elapsedRealtimeNanos()));
        return watch;
    }

    /** The session key, for the Wi-Fi side. */
    synchronized byte[] sessionKey() {
        return key;
    }

    synchronized void imported(byte[] book) {
        received = book;
    }

    /** An export as the app writes it under filesDir/AppleWatchExports: a JSON object with its sourceKey and title. */
    public static File writeExport(Context context, String name, String sourceKey, String title, int sentences) throws IOException {
        File dir = new File(context.getFilesDir(), "AppleWatchExports");
        dir.mkdirs();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sentences; i++) {
            text.append("It was the best of times, it was the worst of times. ");
        }
        File file = new File(dir, name);
        // sourceKey and title go in unescaped, so they must hold no quote or backslash.
        Files.write(file.toPath(), ("{\"sourceKey\":\"" + sourceKey + "\",\"title\":\"" + title + "\",\"text\":\"" + text + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    // ---- the start's host actions ----

    private static BleWatch current;

    /**
     * The start's host actions for the local send: {"host":"ble-watch","code":C} puts a watch showing
     * code C in range (and gives the host its key store); {"host":"wifi-watch"} gives that watch its
     * Wi-Fi and the phone a Wi-Fi network; {"host":"ble-watch-book","name":N} tells whether the book
     * the watch holds is the file N of the app's files folder.
     */
    public static boolean host(Map<String, ?> action) {
        Context app = RuntimeEnvironment.getApplication();
        try {
            // A missing "host" key becomes "null" and falls to default.
            switch (String.valueOf(action.get("host"))) {
                case "ble-watch":
                    FakeAndroidKeyStore.install();
                    current = install(app, String.valueOf(action.get("code")));
                    return true;
                case "wifi-watch":
                    // Passes null if no ble-watch action ran before.
                    WifiWatch.start(app, current);
                    System.out.println("host wifi-watch at " + WifiWatch.WATCH_ADDRESS);
                    return true;
                case "ble-watch-book": {
                    byte[] export = Files.readAllBytes(new File(app.getFilesDir(), String.valueOf(action.get("name"))).toPath());
                    // With no imported book the comparison prints false.
                    byte[] book = current == null ? null : current.received;
                    System.out.println("host ble-watch-book: " + (book == null ? "none" : book.length + " bytes") + ", equal to the export: "
                            + Arrays.equals(export, book));
                    return true;
                }
                default:
                    return false;
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("host " + action.get("host") + " failed: " + e);
            // A failure still returns true, as the action was recognised; the error is only
            // printed.
            return true;
        }
    }

    /** A script line with ${pairingId} (the remembered watch's id, as getRememberedWatch gives it) and ${filesDir} filled in. */
    public static String expand(String line) {
        Context app = RuntimeEnvironment.getApplication();
        if (line.contains("${pairingId}")) {
            // No remembered watch leaves the placeholder empty; with several, the last loaded
            // wins.
            String id = "";
            try {
                synchronized (WatchTrustStore.LOCK) {
                    for (unnamed.Credential entry : new WatchTrustStore(app).load()) {
                        id = IdUtil.toIdString(entry.id);
                    }
                }
            } catch (RuntimeException ignored) {
            }
            line = line.replace("${pairingId}", id);
        }
        return line.replace("${filesDir}", app.getFilesDir().getPath());
    }

    /** Flags, length, complete list of 128-bit service UUIDs (little-endian). */
    private static byte[] advertisement() {
        // The UUID goes least significant byte first: low 64 bits, then high, each little-endian.
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(BleUuids.SERVICE.getLeastSignificantBits()).putLong(BleUuids.SERVICE.getMostSignificantBits());
        // 21 bytes = 3 of the flags field + 2 of length and type + 16 of UUID; the 17 counts the
        // type byte and the UUID.
        return ByteBuffer.allocate(21).put(new byte[]{2, 1, 6, 17, 7}).put(uuid.array()).array();
    }

    /**
     * Runs on every connection: rebuilds the service and restarts pairing and trust with a fresh
     * challenge, but keeps the session key and transfer.
     */
    private void connected(BluetoothGatt gatt) {
        synchronized (this) {
            // Clearing first keeps characteristics from piling up on reconnects to the same
            // service object.
            service.getCharacteristics().clear();
            add(BleUuids.PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE);
            add(BleUuids.STATUS, BluetoothGattCharacteristic.PROPERTY_READ);
            add(BleUuids.RECEIPT, BluetoothGattCharacteristic.PROPERTY_READ);
            add(BleUuids.PAIRING, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
            add(BleUuids.BOOK_INFO, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
            add(BleUuids.TRUST, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
            // LAN_ADDRESS is discoverable only if lanEndpoint was set before this connection.
            if (lanEndpoint != null) {
                add(BleUuids.LAN_ADDRESS, BluetoothGattCharacteristic.PROPERTY_READ);
            }
            pairingState = PairingState.IDLE;
            pairingRound = 0;
            trustState = TrustState.CHALLENGE;
            CryptoConstants.random.nextBytes(challenge);
            trustReceived = 0;
            trustOffset = 0;
        }
        // The phone's callback is wrapped so that writes and reads reach the watch first.
        BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Radio(phone));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(ADDRESS);
    }

    private void add(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The host's GATT only reads a characteristic that holds a value; the watch answers each read itself.
        characteristic.setValue(new byte[1]);
        service.addCharacteristic(characteristic);
    }

    /** The air between the phone's GATT client and the watch: writes and reads reach the watch. */
    private final class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Radio(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Caps the negotiated MTU at 247, whatever the phone asked.
            phone.onMtuChanged(gatt, Math.min(mtu, 247), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (characteristic.getUuid().equals(BleUuids.PACKET) && value.length > 0 && value[0] == 2) {
                atPayload.pass();
            }
            // The write's result becomes the status the phone sees: 0 or GATT_ERROR.
            phone.onCharacteristicWrite(gatt, characteristic, write(characteristic.getUuid(), value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] ignored, int status) {
            byte[] value = read(characteristic.getUuid());
            // A null answer (unknown characteristic, no Wi-Fi endpoint, crypto failure) reaches
            // the phone as an empty value with GATT_ERROR.
            phone.onCharacteristicRead(gatt, characteristic, value == null ? new byte[0] : value, value == null ? GATT_ERROR : 0);
        }
    }

    private synchronized int write(UUID uuid, byte[] value) {
        try {
            if (uuid.equals(BleUuids.PACKET)) {
                packet(value);
            } else if (uuid.equals(BleUuids.BOOK_INFO)) {
                bookInfo(value);
            } else if (uuid.equals(BleUuids.PAIRING)) {
                pairing(value);
            } else if (uuid.equals(BleUuids.TRUST)) {
                trust(value);
            } else {
                return GATT_ERROR;
            }
            return 0;
        } catch (RuntimeException | GeneralSecurityException e) {
            return GATT_ERROR;
        }
    }

    private synchronized byte[] read(UUID uuid) {
        try {
            if (uuid.equals(BleUuids.STATUS)) {
                return status();
            } else if (uuid.equals(BleUuids.RECEIPT)) {
                return receipt();
            } else if (uuid.equals(BleUuids.BOOK_INFO)) {
                return ByteBuffer.allocate(2).putShort((short) infoReceived).array();
            } else if (uuid.equals(BleUuids.PAIRING)) {
                return pairingStatus();
            } else if (uuid.equals(BleUuids.TRUST)) {
                return trustStatus();
            } else if (uuid.equals(BleUuids.LAN_ADDRESS)) {
                return lanEndpoint;
            }
        } catch (GeneralSecurityException e) {
            return null;
        }
        return null;
    }

    /**
     * Any new key, from pairing or trust, restarts the transfer and the book info from scratch.
     */
    private void newSession(byte[] sessionKey) {
        key = sessionKey;
        phase = Phase.WAITING;
        headerReceived = 0;
        body = null;
        bodyReceived = 0;
        info = null;
        infoReceived = 0;
    }

    // ---- the transfer ----

    private byte[] status() throws GeneralSecurityException {
        // Status is 13 bytes: phase code, 4-byte offset, 8-byte fingerprint. Up to a complete
        // header it fingerprints the key and counts header bytes, then the header and body bytes;
        // otherwise zeros.
        byte[] fingerprint = new byte[8];
        int offset = 0;
        if (key != null && (phase == Phase.WAITING || phase == Phase.HEADER)) {
            fingerprint = Arrays.copyOf(sha256(key), 8);
            offset = headerReceived;
        } else if (phase == Phase.RECEIVING || phase == Phase.IMPORTED) {
            fingerprint = Arrays.copyOf(sha256(header), 8);
            offset = bodyReceived;
        }
        return ByteBuffer.allocate(13).put((byte) phase.code).putInt(offset).put(fingerprint).array();
    }

    private void packet(byte[] frame) throws GeneralSecurityException {
        if (key == null) {
            throw new IllegalStateException("No session");
        }
        if (frame[0] == 1 && (phase == Phase.WAITING || phase == Phase.HEADER)) {
            // The header offset is one unsigned byte, enough for 80 bytes.
            int offset = frame[1] & 0xff;
            // Chunks out of order or past 80 bytes are dropped; the phone learns the real offset
            // from the status.
            if (offset == headerReceived && offset + frame.length - 2 <= 80) {
                System.arraycopy(frame, 2, header, offset, frame.length - 2);
                headerReceived += frame.length - 2;
                phase = Phase.HEADER;
            }
            if (headerReceived == 80) {
                byte[] mac = CryptoConstants.deriveKey(key, concat(BleUuids.HEADER_LABEL, Arrays.copyOf(header, 48)));
                int length = ByteBuffer.wrap(header).getInt();
                // Length must hold a 16-byte GCM tag plus at least one byte, and at most (2 << 20)
                // + 16 = 2097168.
                if (!MessageDigest.isEqual(mac, Arrays.copyOfRange(header, 48, 80)) || length < 17 || length > (2 << 20) + 16) {
                    phase = Phase.FAILED;
                    return;
                }
                body = new byte[length];
                bodyReceived = 0;
                phase = Phase.RECEIVING;
            }
        } else if (frame[0] == 2 && phase == Phase.RECEIVING) {
            int offset = ByteBuffer.wrap(frame, 1, 4).getInt();
            // Clipped to the bytes still missing: body 100, offset 90 and 20 data bytes copy 10.
            int length = Math.min(frame.length - 5, body.length - offset);
            if (offset == bodyReceived && length > 0) {
                System.arraycopy(frame, 5, body, offset, length);
                bodyReceived += length;
            }
        } else if (frame[0] == 3 && phase == Phase.RECEIVING && bodyReceived == body.length) {
            // The AAD is header[0,16), so the length and the IV are authenticated too.
            byte[] book = open(BleUuids.BOOK_LABEL, key, Arrays.copyOfRange(header, 4, 16), Arrays.copyOf(header, 16), body);
            if (book == null || !MessageDigest.isEqual(sha256(body), Arrays.copyOfRange(header, 16, 48))) {
                phase = Phase.FAILED;
                return;
            }
            phase = Phase.IMPORTED;
            received = book;
        }
    }

    private byte[] receipt() throws GeneralSecurityException {
        byte[] tag = CryptoConstants.deriveKey(key, concat(BleUuids.RECEIPT_LABEL, concat(BleUuids.RECEIPT_PREFIX, header)));
        // Before import, or with forgeReceipt, the tag differs from the true one in its lowest
        // bit.
        if (forgeReceipt || phase != Phase.IMPORTED) {
            tag[0] ^= 1;
        }
        return concat(BleUuids.RECEIPT_PREFIX, tag);
    }

    private void bookInfo(byte[] frame) throws GeneralSecurityException {
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        // Book info frame: 2-byte offset, 2-byte total, unsigned, then data.
        int offset = buffer.getShort() & 0xffff;
        int total = buffer.getShort() & 0xffff;
        // Offset 0 always starts over with a buffer of the new total.
        if (info == null || offset == 0) {
            info = new byte[total];
            infoReceived = 0;
        }
        if (offset == infoReceived && offset + buffer.remaining() <= info.length) {
            buffer.get(info, offset, buffer.remaining());
            infoReceived = offset + frame.length - 4;
        }
        if (infoReceived == info.length) {
            // Book info is a 12-byte IV then the sealed data; past the first 32 plaintext bytes
            // lies the UTF-8 title, and a shorter plaintext throws, refusing the write.
            byte[] plain = open("WT-BOOK-INFO-v1".getBytes(StandardCharsets.UTF_8), key, Arrays.copyOf(info, 12), new byte[0],
                    Arrays.copyOfRange(info, 12, info.length));
            title = plain == null ? null : new String(plain, 32, plain.length - 32, StandardCharsets.UTF_8);
        }
    }

    /** AES-GCM under HMAC(key, label)[:16], with label ‖ aad as associated data; null if it does not open. */
    private static byte[] open(byte[] label, byte[] key, byte[] iv, byte[] aad, byte[] sealed) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Only the first 16 derived bytes are used, so this is AES-128.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(CryptoConstants.deriveKey(key, label), 16), "AES"),
                new GCMParameterSpec(128, iv));
        cipher.updateAAD(concat(label, aad));
        try {
            return cipher.doFinal(sealed);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    // ---- pairing (J-PAKE with the shown code) ----

    private byte[] pairingStatus() {
        // The reply goes out in chunks of at most 180 bytes; an offset past its end gives an empty
        // chunk.
        int chunk = Math.min(180, reply.length - replyOffset);
        // 9-byte header: a leading 1, state ordinal, round, then received count, reply offset and
        // reply length, 2 bytes each.
        return ByteBuffer.allocate(9 + Math.max(chunk, 0)).put((byte) 1).put((byte) pairingState.ordinal()).put((byte) pairingRound)
                .putShort((short) inboundReceived).putShort((short) replyOffset).putShort((short) reply.length)
                .put(reply, replyOffset, Math.max(chunk, 0)).array();
    }

    private void pairing(byte[] frame) {
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        buffer.get();
        int round = buffer.get();
        // With the top bit set the frame only moves the reply's read offset.
        if ((round & 0x80) != 0) {
            replyOffset = buffer.getShort() & 0xffff;
            return;
        }
        int start = buffer.getShort() & 0xffff;
        int total = buffer.getShort() & 0xffff;
        if (round != pairingRound) {
            // A new round must be the next one, and round 1 is allowed only from IDLE or FAILED;
            // anything else fails pairing.
            if (round != pairingRound + 1 || (round == 1) != (pairingState == PairingState.IDLE || pairingState == PairingState.FAILED)) {
                pairingState = PairingState.FAILED;
                return;
            }
            pairingRound = round;
            inbound = new byte[total];
            inboundReceived = 0;
            reply = new byte[0];
            replyOffset = 0;
            pairingState = PairingState.RECEIVING;
        }
        if (start == inboundReceived && start + buffer.remaining() <= inbound.length) {
            int length = buffer.remaining();
            buffer.get(inbound, start, length);
            inboundReceived += length;
        }
        // Requiring RECEIVING runs each round once, even if the last chunk is written again.
        if (inboundReceived == inbound.length && pairingState == PairingState.RECEIVING) {
            try {
                reply = pairingRound(round, ByteBuffer.wrap(inbound));
                replyOffset = 0;
                pairingState = PairingState.READY;
            } catch (Exception e) {
                pairingState = PairingState.FAILED;
            }
        }
    }

    private byte[] pairingRound(int round, ByteBuffer in) throws Exception {
        // Message: round byte, 38-byte ASCII participant id, then the round's values.
        if (in.get() != round) {
            throw new IllegalArgumentException("round");
        }
        byte[] id = new byte[38];
        in.get(id);
        String phoneId = new String(id, StandardCharsets.US_ASCII);
        ByteBuffer out = ByteBuffer.allocate(2048).put((byte) round);
        if (round == 1) {
            byte[] own = new byte[16];
            CryptoConstants.random.nextBytes(own);
            participant = new JPAKEParticipant("watch:" + IdUtil.toIdString(own), code.toCharArray(), DhGroupParams.dhParams,
                    new SHA256Digest(), CryptoConstants.random);
            // The whole round-1 message is kept, to be bound into the pairing key in round 3.
            phoneRound1 = in.array().clone();
            JPAKERound1Payload mine = participant.createRound1PayloadToSend();
            participant.validateRound1PayloadReceived(new JPAKERound1Payload(phoneId, CryptoRegistry.readElement(in),
                    CryptoRegistry.readElement(in), CryptoRegistry.readIntegerPair(in), CryptoRegistry.readIntegerPair(in)));
            out.put(mine.getParticipantId().getBytes(StandardCharsets.US_ASCII));
            // Group elements go out as fixed 384-byte unsigned numbers.
            out.put(BigIntegers.asUnsignedByteArray(384, mine.getGx1())).put(BigIntegers.asUnsignedByteArray(384, mine.getGx2()));
            CryptoRegistry.writeIntegerPair(out, mine.getKnowledgeProofForX1());
            CryptoRegistry.writeIntegerPair(out, mine.getKnowledgeProofForX2());
        } else if (round == 2) {
            JPAKERound2Payload mine = participant.createRound2PayloadToSend();
            participant.validateRound2PayloadReceived(new JPAKERound2Payload(phoneId, CryptoRegistry.readElement(in), CryptoRegistry.readIntegerPair(in)));
            keyingMaterial = participant.calculateKeyingMaterial();
            out.put(mine.getParticipantId().getBytes(StandardCharsets.US_ASCII));
            out.put(BigIntegers.asUnsignedByteArray(384, mine.getA()));
            CryptoRegistry.writeIntegerPair(out, mine.getKnowledgeProofForX2s());
        } else {
            byte[] tag = new byte[32];
            in.get(tag);
            JPAKERound3Payload mine = participant.createRound3PayloadToSend(keyingMaterial);
            participant.validateRound3PayloadReceived(new JPAKERound3Payload(phoneId, new BigInteger(tag)), keyingMaterial);
            out.put(mine.getParticipantId().getBytes(StandardCharsets.US_ASCII));
            // Reducing mod 2^256 keeps the MAC tag within the 32 bytes written.
            out.put(BigIntegers.asUnsignedByteArray(32, mine.getMacTag().mod(BigInteger.ONE.shiftLeft(256))));
            byte[] material = BigIntegers.asUnsignedByteArray(384, keyingMaterial);
            // The pairing key is the first 16 bytes of deriveKey(384-byte keying material,
            // KEY_LABEL ‖ phone's round-1 message); it also becomes the session key.
            pairingKey = Arrays.copyOf(CryptoConstants.deriveKey(material, concat(PairingSession.KEY_LABEL, phoneRound1)), 16);
            newSession(pairingKey);
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    // ---- trust (remembered phones) ----

    private byte[] trustStatus() {
        // CHALLENGE sends the challenge, READY the sealed reply, any other state nothing.
        byte[] payload = trustState == TrustState.CHALLENGE ? challenge : trustState == TrustState.READY ? trustReply : new byte[0];
        // Chunks are at most 12 bytes from trustOffset; an offset past the end gives an empty
        // chunk.
        int chunk = Math.max(0, Math.min(12, payload.length - trustOffset));
        // 8-byte header: a leading 1, state ordinal, then received count, payload length and
        // offset, 2 bytes each; the offset reads 0 for an empty payload.
        return ByteBuffer.allocate(8 + chunk).put((byte) 1).put((byte) trustState.ordinal()).putShort((short) trustReceived)
                .putShort((short) payload.length).putShort((short) (payload.length == 0 ? 0 : trustOffset))
                .put(payload, Math.min(trustOffset, payload.length), chunk).array();
    }

    private void trust(byte[] frame) throws GeneralSecurityException {
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        // First byte 2 only sets the reply's read offset; any other byte starts a request chunk.
        if (buffer.get() == 2) {
            trustOffset = buffer.getShort() & 0xffff;
            return;
        }
        int start = buffer.getShort() & 0xffff;
        // The total is skipped, since the request is always 65 bytes.
        buffer.getShort();
        // Once READY, further chunks are ignored until a reconnect resets trust.
        if (start == trustReceived && start + buffer.remaining() <= 65 && trustState != TrustState.READY) {
            int length = buffer.remaining();
            buffer.get(trustMessage, start, length);
            trustReceived += length;
            trustState = TrustState.RECEIVING;
            trustOffset = 0;
        }
        if (trustReceived == 65 && trustState == TrustState.RECEIVING) {
            // A refused request keeps its 65 bytes; only a reconnect starts a fresh one.
            byte[] sessionKey = exchange();
            if (sessionKey != null) {
                trustState = TrustState.READY;
                newSession(sessionKey);
            }
        }
    }

    /** Checks the phone's 65-byte request and seals the session key for it; null if refused. */
    private byte[] exchange() throws GeneralSecurityException {
        byte[] body = Arrays.copyOf(trustMessage, 33);
        String id = IdUtil.toIdString(Arrays.copyOfRange(trustMessage, 1, 17));
        byte[] credentialKey;
        byte[] wrapKey;
        byte[] sessionKey;
        // Kind 1 needs a completed pairing: the session keeps the pairing key and the phone is
        // remembered under a key derived from it.
        if (trustMessage[0] == 1 && pairingKey != null) {
            wrapKey = pairingKey;
            credentialKey = hmac(pairingKey, "WT-TRUST-v1/credential", Arrays.copyOfRange(trustMessage, 1, 17));
            sessionKey = pairingKey;
        } else if (trustMessage[0] == 2 && rememberedPhones.containsKey(id)) {
            wrapKey = rememberedPhones.get(id);
            credentialKey = wrapKey;
            sessionKey = new byte[16];
            CryptoConstants.random.nextBytes(sessionKey);
        } else {
            return null;
        }
        if (!MessageDigest.isEqual(hmac(wrapKey, "WT-TRUST-v1/request", concat(challenge, body)), Arrays.copyOfRange(trustMessage, 33, 65))) {
            return null;
        }
        // The phone is remembered only after its MAC checks out.
        if (trustMessage[0] == 1) {
            rememberedPhones.put(id, credentialKey);
        }
        byte[] iv = new byte[12];
        CryptoConstants.random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hmac(credentialKey, "WT-TRUST-v1/wrap", new byte[0]), 16), "AES"),
                new GCMParameterSpec(128, iv));
        cipher.updateAAD("WT-TRUST-v1/reply".getBytes(StandardCharsets.UTF_8));
        cipher.updateAAD(concat(challenge, trustMessage));
        // Reply = 12-byte IV ‖ 16-byte sealed session key ‖ 16-byte tag, 44 bytes.
        trustReply = concat(iv, cipher.doFinal(sessionKey));
        return sessionKey;
    }

    // ---- helpers ----

    static byte[] hmac(byte[] key, String label, byte[] data) throws GeneralSecurityException {
        return CryptoConstants.deriveKey(key, concat(label.getBytes(StandardCharsets.UTF_8), data));
    }

    static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
