package unnamed;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.jpake.JPAKEUtil;
import org.bouncycastle.util.BigIntegers;

/**
 * One pairing with the code the watch shows: three J-PAKE rounds. Each round's payload is
 * [round][participant id, 38 bytes] and then round 1: g^x1, g^x2 and their two proofs; round 2: A
 * and its proof; round 3: the MAC tag in 32 bytes. The phone is "phone:" and the watch "watch:",
 * each followed by 32 hex digits. After round 3 the shared key is
 * HMAC(keying material, KEY_LABEL ‖ the phone's round 1 payload)[:16]. The checks are Bouncy
 * Castle's validateRound{1,2,3}PayloadReceived on the open participant (CryptoRegistry.validatePayload
 * holds the same checks).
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
        PakeParticipant participant = pake.participant;
        JPAKEUtil.validateParticipantIdsDiffer(participant.participantId, partnerId);
        if (round == 1) {
            // As Bouncy Castle's validateRound1PayloadReceived, on the open participant.
            BigInteger gx3 = PakeState.getElement(buffer);
            BigInteger gx4 = PakeState.getElement(buffer);
            BigInteger[] proof3 = PakeState.getIntegers(buffer);
            BigInteger[] proof4 = PakeState.getIntegers(buffer);
            JPAKEUtil.validateGx4(gx4);
            JPAKEUtil.validateZeroKnowledgeProof(participant.p, participant.q, participant.g, gx3, proof3, partnerId, participant.digest);
            JPAKEUtil.validateZeroKnowledgeProof(participant.p, participant.q, participant.g, gx4, proof4, partnerId, participant.digest);
            participant.partnerId = partnerId;
            participant.gx3 = gx3;
            participant.gx4 = gx4;
            participant.state = 20;
        } else if (round == 2) {
            // validateRound2PayloadReceived, then calculateKeyingMaterial.
            JPAKEUtil.validateParticipantIdsEqual(participant.partnerId, partnerId);
            BigInteger b = PakeState.getElement(buffer);
            BigInteger gb = JPAKEUtil.calculateGA(participant.p, participant.gx3, participant.gx1, participant.gx2);
            JPAKEUtil.validateGa(gb);
            JPAKEUtil.validateZeroKnowledgeProof(participant.p, participant.q, gb, b, PakeState.getIntegers(buffer), partnerId,
                    participant.digest);
            participant.state = 40;
            pake.keyingMaterial = JPAKEUtil.calculateKeyingMaterial(participant.p, participant.q, participant.gx4, participant.x2,
                    participant.calculateSecret(), b, participant.random);
            participant.x1 = null;
            participant.x2 = null;
            participant.password = null;
            participant.state = 50;
        } else {
            // validateRound3PayloadReceived.
            JPAKEUtil.validateParticipantIdsEqual(participant.partnerId, partnerId);
            byte[] tag = new byte[32];
            buffer.get(tag);
            JPAKEUtil.validateMacTag(participant.participantId, participant.partnerId, participant.gx1, participant.gx2,
                    participant.gx3, participant.gx4, pake.keyingMaterial, participant.digest, new BigInteger(tag));
            participant.state = 70;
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
