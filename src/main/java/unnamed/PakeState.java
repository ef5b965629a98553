package unnamed;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.util.BigIntegers;

/**
 * The phone's side of the J-PAKE exchange (3072-bit group, SHA-256) and what later rounds need:
 * the keying material after round 2 and the round 1 payload the phone sent. BleTransport builds the
 * phone's payloads on the participant; PairingSession checks the watch's.
 */
public final class PakeState {
    public final PakeParticipant participant;
    public BigInteger keyingMaterial;
    public byte[] round1Payload;

    public PakeState(String participantId, char[] password) {
        participant = new PakeParticipant(participantId, password, DhGroupParams.dhParams, new SHA256Digest(),
                CryptoConstants.random);
    }

    /** A knowledge proof on the wire: g^v in 384 bytes, then r in 32. */
    public static void putIntegers(ByteBuffer buffer, BigInteger[] proof) {
        buffer.put(BigIntegers.asUnsignedByteArray(384, proof[0]));
        buffer.put(BigIntegers.asUnsignedByteArray(32, proof[1]));
    }

    /** Reads what putIntegers wrote. */
    public static BigInteger[] getIntegers(ByteBuffer buffer) {
        return new BigInteger[]{getElement(buffer), new BigInteger(1, get(buffer, 32))};
    }

    /** A group element in 384 bytes, 0 < value < p. */
    public static BigInteger getElement(ByteBuffer buffer) {
        BigInteger value = new BigInteger(1, get(buffer, 384));
        if (value.signum() <= 0 || value.compareTo(DhGroupParams.dhParams.getP()) >= 0) {
            throw new IllegalArgumentException("Invalid group element");
        }
        return value;
    }

    private static byte[] get(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }
}
