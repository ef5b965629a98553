package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The watch's book service over Bluetooth LE: its UUIDs, the receipt labels, and the encrypted form
 * in which a book goes to the watch. These are the protocol's constants; the watch uses the same.
 */
public final class BleUuids {
    public static final UUID SERVICE = UUID.fromString("5a7e0001-7754-4c42-9b6f-0a1d5c3b2e10");
    /** Header, payload and finish frames (written with response). */
    public static final UUID PACKET = UUID.fromString("5a7e0002-7754-4c42-9b6f-0a1d5c3b2e10");
    /** 13 bytes: phase code, offset, fingerprint. */
    public static final UUID STATUS = UUID.fromString("5a7e0003-7754-4c42-9b6f-0a1d5c3b2e10");
    /** The authenticated save receipt. */
    public static final UUID RECEIPT = UUID.fromString("5a7e0004-7754-4c42-9b6f-0a1d5c3b2e10");
    /** J-PAKE rounds with the code the watch shows. */
    public static final UUID PAIRING = UUID.fromString("5a7e0005-7754-4c42-9b6f-0a1d5c3b2e10");
    /** Remembered-watch trust exchange. */
    public static final UUID TRUST = UUID.fromString("5a7e0006-7754-4c42-9b6f-0a1d5c3b2e10");
    /** Encrypted title and digest of the book, before the transfer. */
    public static final UUID BOOK_INFO = UUID.fromString("5a7e0007-7754-4c42-9b6f-0a1d5c3b2e10");
    /** The watch's Wi-Fi endpoint: version 2, IPv4 address, port. */
    public static final UUID LAN_ADDRESS = UUID.fromString("5a7e0008-7754-4c42-9b6f-0a1d5c3b2e10");

    public static final byte[] RECEIPT_PREFIX = {'W', 'R'};
    public static final byte[] RECEIPT_LABEL = "WT-BLE-RECEIPT-v1".getBytes(StandardCharsets.UTF_8);
    public static final byte[] BOOK_LABEL = "WT-BLE-BOOK-v1".getBytes(StandardCharsets.UTF_8);
    public static final byte[] HEADER_LABEL = "WT-BLE-HEADER-v1".getBytes(StandardCharsets.UTF_8);

    private BleUuids() {
    }

    /** Throws unless the code is a raw session key (see IdUtil.decodeSecret). */
    public static void requireValid(String code) {
        IdUtil.decodeSecret(code);
    }

    /**
     * Encrypts the book for the watch. The header is [body length u32][nonce 12] ‖ SHA-256(body) ‖
     * HMAC(key, HEADER_LABEL ‖ those 48 bytes); the body is AES-GCM of the book under
     * HMAC(key, BOOK_LABEL)[:16], with BOOK_LABEL ‖ the first 16 header bytes as associated data.
     */
    public static BookTransfer createTransfer(byte[] key, byte[] book) throws GeneralSecurityException {
        // The session key must be exactly 16 bytes; any other length throws
        // IllegalArgumentException.
        if (key.length != 16) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] nonce = new byte[12];
        // A fresh random nonce on each call, because AES-GCM must never reuse a nonce under the
        // same key.
        CryptoConstants.random.nextBytes(nonce);
        // 16 bytes: the big-endian body length (the book plus the 16-byte GCM tag), then the
        // nonce. A 1000-byte book stores 1016.
        byte[] start = ByteBuffer.allocate(16).putInt(book.length + 16).put(nonce).array();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // AES-128: only the first 16 bytes of the derived value are used.
        byte[] aesKey = Arrays.copyOf(CryptoConstants.deriveKey(key, BOOK_LABEL), 16);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
        // The order of the associated data matters: BOOK_LABEL, then start. The watch must feed
        // the same bytes in the same order, or decryption fails.
        cipher.updateAAD(BOOK_LABEL);
        cipher.updateAAD(start);
        // doFinal appends the 128-bit tag, so body is book.length + 16 bytes, which matches the
        // length written into start.
        byte[] body = cipher.doFinal(book);
        // 48 bytes: the 16-byte start, then the 32-byte SHA-256 of the encrypted body.
        byte[] prefix = ByteBuffer.allocate(48).put(start).put(MessageDigest.getInstance("SHA-256").digest(body)).array();
        // The MAC input is HEADER_LABEL (16 bytes) followed by the prefix, 64 bytes in all.
        byte[] mac = CryptoConstants.deriveKey(key, ByteBuffer.allocate(HEADER_LABEL.length + 48).put(HEADER_LABEL).put(prefix).array());
        // 80 = 48 + 32, so this fits only a 32-byte MAC. A longer one throws
        // BufferOverflowException, and a shorter one leaves trailing zero bytes.
        return new BookTransfer(ByteBuffer.allocate(80).put(prefix).put(mac).array(), body);
    }
}
