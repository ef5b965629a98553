package unnamed;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.util.BigIntegers;

/**
 * One pairing with the code the watch shows: three J-PAKE rounds. Each round's payload is
 * [round][participant id, 38 bytes] and then round 1: g^x1, g^x2 and their two proofs; round 2: A
 * and its proof; round 3: the MAC tag in 32 bytes. The phone is "phone:" and the watch "watch:",
 * each followed by 32 hex digits. After round 3 the shared key is
 * HMAC(keying material, KEY_LABEL ‖ the phone's round 1 payload)[:16]. The checks are
 * CryptoRegistry.validatePayload's.
 */
public final class PairingSession {
    public static final byte[] KEY_LABEL = "WT-PAIR-v1/key".getBytes(StandardCharsets.UTF_8);

    public int round = 1;
    public boolean sent;
    public byte[] sharedKey;
    public final PakeState pake;
    /** The watch's payload checks (CryptoRegistry's J-PAKE role), on the phone's participant. */
    private final CryptoRegistry checks = new CryptoRegistry();

    public PairingSession(String code) {
        // 16 random bytes become the 32 hex digits after "phone:".
        byte[] id = new byte[16];
        CryptoConstants.random.nextBytes(id);
        pake = new PakeState("phone:" + IdUtil.toIdString(id), code.toCharArray());
        // The watch's payloads are checked against the same participant state that builds the
        // phone's.
        checks.serializers = pake.participant;
    }

    /** Takes the watch's payload of this round. */
    public void receive(int round, byte[] reply) throws CryptoException, GeneralSecurityException {
        // Rounds go strictly in order, each only after the phone's payload for that round was
        // sent, and none once the key exists.
        if (round != this.round || !sent || sharedKey != null) {
            throw new IllegalStateException("Check failed.");
        }
        // Bouncy Castle's validateRound{1,2,3}PayloadReceived on the open participant; round 2 leaves
        // the keying material on the checks.
        checks.validatePayload(round, reply);
        // Copied every round; round 3 relies on the value that round 2 left.
        pake.keyingMaterial = (BigInteger) checks.parserMap;
        if (round == 3) {
            // 384 bytes is the 3072-bit group's size; the value is left-padded with zeros, and a
            // longer value throws.
            byte[] material = BigIntegers.asUnsignedByteArray(384, pake.keyingMaterial);
            // Both sides must build this exact byte string: the label, then the phone's round 1
            // payload.
            byte[] transcript = ByteBuffer.allocate(KEY_LABEL.length + pake.round1Payload.length).put(KEY_LABEL)
                    .put(pake.round1Payload).array();
            // Only the first 16 bytes of the derived key are kept.
            sharedKey = Arrays.copyOf(CryptoConstants.deriveKey(material, transcript), 16);
        }
        // Reached only after a round passed its checks; a thrown check leaves round and sent
        // unchanged.
        this.round++;
        sent = false;
    }
}
