package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Randomness, the keyed hash and the labels of the encrypted Wi-Fi transfer (magic "WTL2"). */
public final class CryptoConstants {
    /**
     * Shared by every caller. Changing any label's bytes changes every derived key and tag, so the
     * watch must use the same labels.
     */
    public static final SecureRandom random = new SecureRandom();
    /** Associated data of the book's AES-GCM, and the label its AES key is derived with. */
    public static final byte[] bookLabel = "WT-WIFI-BOOK-v2".getBytes(StandardCharsets.UTF_8);
    /** Label of the keyed tag that closes the 80-byte prefix. */
    public static final byte[] headerLabel = "WT-WIFI-HEADER-v2".getBytes(StandardCharsets.UTF_8);
    /** Label of the watch's 32-byte receipt. */
    public static final byte[] receiptLabel = "WT-WIFI-RECEIPT-v2".getBytes(StandardCharsets.UTF_8);

    private CryptoConstants() {
    }

    /** HMAC-SHA256 of data under key (32 bytes). */
    public static byte[] deriveKey(byte[] key, byte[] data) throws GeneralSecurityException {
        // A new Mac per call, since a Mac keeps state between init and doFinal.
        Mac mac = Mac.getInstance("HmacSHA256");
        // An empty key makes SecretKeySpec throw IllegalArgumentException.
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }
}
