package unnamed;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.jpake.JPAKERound1Payload;
import org.bouncycastle.crypto.agreement.jpake.JPAKERound2Payload;
import org.bouncycastle.crypto.agreement.jpake.JPAKERound3Payload;
import org.bouncycastle.util.BigIntegers;

/**
 * One pairing with the code the watch shows: three J-PAKE rounds. Each round's payload is
 * [round][participant id, 38 bytes] and then round 1: g^x1, g^x2 and their two proofs; round 2: A
 * and its proof; round 3: the MAC tag in 32 bytes. The phone is "phone:" and the watch "watch:",
 * each followed by 32 hex digits. After round 3 the shared key is
 * HMAC(keying material, KEY_LABEL ‖ the phone's round 1 payload)[:16].
 */
public final class PairingSession {
    public static final byte[] KEY_LABEL = "WT-PAIR-v1/key".getBytes(StandardCharsets.UTF_8);
    private static final Pattern WATCH_ID = Pattern.compile("watch:[0-9a-f]{32}");

    public int round = 1;
    public boolean sent;
    public byte[] sharedKey;
    public final PakeState pake;

    public PairingSession(String code) {
        byte[] id = new byte[16];
        CryptoConstants.random.nextBytes(id);
        pake = new PakeState("phone:" + IdUtil.toIdString(id), code.toCharArray());
    }

    /** Takes the watch's payload of this round. */
    public void receive(int round, byte[] reply) throws CryptoException, GeneralSecurityException {
        if (round != this.round || !sent || sharedKey != null) {
            throw new IllegalStateException("Check failed.");
        }
        ByteBuffer buffer = ByteBuffer.wrap(reply);
        if (buffer.get() != round) {
            throw new IllegalArgumentException("Not a payload of round " + round);
        }
        byte[] id = new byte[38];
        buffer.get(id);
        String partnerId = new String(id, StandardCharsets.US_ASCII);
        if (!WATCH_ID.matcher(partnerId).matches()) {
            throw new IllegalArgumentException("Not a watch");
        }
        if (round == 1) {
            pake.participant.validateRound1PayloadReceived(new JPAKERound1Payload(partnerId, PakeState.getElement(buffer),
                    PakeState.getElement(buffer), PakeState.getIntegers(buffer), PakeState.getIntegers(buffer)));
        } else if (round == 2) {
            pake.participant.validateRound2PayloadReceived(new JPAKERound2Payload(partnerId, PakeState.getElement(buffer),
                    PakeState.getIntegers(buffer)));
            pake.keyingMaterial = pake.participant.calculateKeyingMaterial();
        } else {
            byte[] tag = new byte[32];
            buffer.get(tag);
            pake.participant.validateRound3PayloadReceived(new JPAKERound3Payload(partnerId, new BigInteger(tag)),
                    pake.keyingMaterial);
            byte[] material = BigIntegers.asUnsignedByteArray(384, pake.keyingMaterial);
            byte[] transcript = ByteBuffer.allocate(KEY_LABEL.length + pake.round1Payload.length).put(KEY_LABEL)
                    .put(pake.round1Payload).array();
            sharedKey = Arrays.copyOf(CryptoConstants.deriveKey(material, transcript), 16);
        }
        if (buffer.hasRemaining()) {
            throw new IllegalArgumentException("Trailing pairing bytes");
        }
        this.round++;
        sent = false;
    }
}
