package unnamed;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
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

import kotlin.Triple;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;

public final class TrustCrypto {
    public static final SecureRandom random = new SecureRandom();

    public static byte[] decryptReply(byte[] wrapKey, byte[] iv, byte[] aad, byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The AES-128 key is the first 16 of the 32 HMAC-SHA256 bytes computed over the wrap
        // label.
        byte[] aesKey = Arrays.copyOf(hmacSha256(wrapKey, "WT-TRUST-v1/wrap", new byte[0]), 16);
        // doFinal checks the 128-bit tag and throws if the data or either AAD part differs.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        String string = "WT-TRUST-v1/reply";
        byte[] bytes = string.getBytes(Charsets.UTF_8);
        // The label goes in as AAD before the caller's aad, and the sender must use the same
        // order.
        cipher.updateAAD(bytes);
        cipher.updateAAD(aad);
        byte[] plaintext = cipher.doFinal(data);
        return plaintext;
    }

    public static byte[] hmacSha256(byte[] key, String label, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] bytes = label.getBytes(Charsets.UTF_8);
        mac.update(bytes);
        byte[] digest = mac.doFinal(data);
        return digest;
    }

    public static Triple buildRequest(int type, Credential trustedEntry, byte[] wrapKey, byte[] challenge)
            throws InvalidKeyException, NoSuchAlgorithmException {
        if (challenge.length != 16) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // type byte, entry id and a random nonce, followed by their HMAC
        byte[] header = ArraysKt.plus(new byte[]{(byte) type}, trustedEntry.id);
        byte[] nonce = new byte[16];
        SecureRandom secureRandom = random;
        secureRandom.nextBytes(nonce);
        byte[] body = ArraysKt.plus(header, nonce);
        // The MAC covers challenge followed by body, but only body and MAC go into the request. The
        // challenge travels separately as a copy.
        byte[] mac = hmacSha256(wrapKey, "WT-TRUST-v1/request", ArraysKt.plus(challenge, body));
        byte[] request = ArraysKt.plus(body, mac);
        byte[] challengeCopy = Arrays.copyOf(challenge, challenge.length);
        return new Triple(trustedEntry, request, challengeCopy);
    }

    public static TrustStatus parseStatus(byte[] reply) throws TrustException {
        int length = reply.length;
        // Length must be 8 to 20 inclusive: an 8-byte header plus at most 12 payload bytes.
        if (8 > length || length >= 21) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // 8-byte header: version, kind, three unsigned shorts; the rest is the payload
        ByteBuffer buffer = ByteBuffer.wrap(reply);
        if (buffer.get() != 1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        TrustState[] states = TrustState.values();
        byte ordinal = buffer.get();
        // An unknown kind ordinal raises TrustException rather than
        // IllegalArgumentException.
        TrustState state = ordinal >= 0 && ordinal < states.length ? states[ordinal] : null;
        if (state == null) {
            throw new TrustException();
        }
        // The shorts are big-endian, which is the wrap default, and masked to 0..65535.
        int received = buffer.getShort() & 65535;
        int total = buffer.getShort() & 65535;
        int offset = buffer.getShort() & 65535;
        // Received must be below 66 and total below 45. The payload may not exceed total -
        // offset; for example, total 10 and offset 6 allow at most 4 bytes.
        if (received < 0 || received >= 66 || total < 0 || total >= 45 || offset > total
                || reply.length - 8 > total - offset) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return new TrustStatus(state, received, total, offset, ArraysKt.copyOfRange(reply, 8, reply.length));
    }
}
