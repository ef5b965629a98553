package unnamed;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * The phone's side of the J-PAKE exchange (3072-bit group, SHA-256) and what later rounds need:
 * the keying material after round 2 and the round 1 payload the phone sent. BleTransport builds the
 * phone's payloads on the participant; PairingSession checks the watch's with CryptoRegistry.validatePayload.
 */
public final class PakeState {
    public final PakeParticipant participant;
    public BigInteger keyingMaterial;
    /**
     * Kept because the round 3 key derivation hashes it.
     */
    public byte[] round1Payload;

    public PakeState(String participantId, char[] password) {
        // Every pairing uses the same group, digest and random source; only the id and password
        // differ.
        participant = new PakeParticipant(participantId, password, DhGroupParams.dhParams, new SHA256Digest(),
                CryptoConstants.random);
    }

    /** A knowledge proof on the wire: g^v in 384 bytes, then r in 32 (CryptoRegistry.writeIntegerPair). */
    public static void putIntegers(ByteBuffer buffer, BigInteger[] proof) {
        // Example: one proof takes 384 + 32 = 416 bytes of the buffer.
        CryptoRegistry.writeIntegerPair(buffer, proof);
    }
}
