package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * AES-GCM envelope for book-info text. The AES key is the first 16 bytes of
 * HMAC-SHA256(key, ASSOCIATED_DATA).
 */
public abstract class BookInfoCrypto {

    // AEAD associated data; also the HMAC input for deriving the AES key.
    public static final byte[] ASSOCIATED_DATA = "WT-BOOK-INFO-v1".getBytes(Charsets.UTF_8);

    /**
     * Encrypts to [12B nonce][ciphertext + 16B tag]. The plaintext is
     * SHA-256(book) followed by the cleaned text, cut to 96 chars.
     */
    public static byte[] encrypt(byte[] key, String title,
                                 byte[] book) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Replacing each control character with a space keeps the string length, so the 96-char
        // cut below lands at the same place as in the raw text.
        String s = title.replaceAll("[\\p{Cntrl}]", " ");      // \x00-\x1f,\x7f -> ' '
        String truncated = StringsKt.take(s, 96);
        if (!truncated.isEmpty() && Character.isHighSurrogate(
                truncated.charAt(truncated.length() - 1))) {
            // don't leave a lone high surrogate at the cut
            truncated = StringsKt.dropLast(truncated, 1);
        }

        // Each call draws a fresh 12-byte nonce. The output always begins with these 12 bytes, so
        // a reader can split the nonce off before decrypting.
        byte[] nonce12 = new byte[12];
        new SecureRandom().nextBytes(nonce12);

        byte[] bookDigest = MessageDigest.getInstance("SHA-256").digest(book);
        byte[] plain = ArraysKt.plus(bookDigest, truncated.getBytes(Charsets.UTF_8));

        // The key must be exactly 16 bytes. Anything else is rejected before any MAC or cipher
        // work.
        if (key.length != 16) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // Only the first 16 of the 32 HMAC bytes are kept, giving an AES-128 key.
        byte[] aesKey = Arrays.copyOf(mac.doFinal(ASSOCIATED_DATA), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag makes the ciphertext exactly 16 bytes longer than plain.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce12));
        cipher.updateAAD(ASSOCIATED_DATA);
        byte[] ct = cipher.doFinal(plain);
        byte[] result = ArraysKt.plus(nonce12, ct);
        // The total is 12 + 32 + text bytes + 16, so the encoded text may be at most 324 bytes.
        // Longer text makes this throw after encrypting.
        if (result.length > 384) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return result;
    }

}
