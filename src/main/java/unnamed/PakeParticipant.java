package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.agreement.jpake.JPAKEPrimeOrderGroup;
import org.bouncycastle.crypto.agreement.jpake.JPAKEUtil;

/**
 * The state of one J-PAKE participant, as Bouncy Castle's JPAKEParticipant keeps it, but with the fields open:
 * the app's pairing runs the rounds itself (CryptoRegistry.validatePayload checks the watch's payloads, the BLE
 * pairing builds the phone's) and reads and writes these fields directly. {@code state} takes Bouncy Castle's
 * values (0 initialized, 10/20 round 1 created/validated, 30/40 round 2, 50 key calculated, 60/70 round 3).
 */
public final class PakeParticipant {
    /**
     * Bouncy Castle's round checks expect these exact values, so the numbers must not change.
     */
    public int state;
    public final String participantId;
    public String partnerId;
    public char[] password;
    public final Digest digest;
    public final SecureRandom random;
    public final BigInteger p;
    public final BigInteger q;
    public final BigInteger g;
    /**
     * x1 and x2 are this side's secret exponents; gx3 and gx4 are the partner's round 1 values.
     */
    public BigInteger x1;
    public BigInteger x2;
    public BigInteger gx1;
    public BigInteger gx2;
    public BigInteger gx3;
    public BigInteger gx4;
    public BigInteger partnerB;

    public PakeParticipant(String participantId, char[] password, JPAKEPrimeOrderGroup group, Digest digest,
            SecureRandom random) {
        this.participantId = participantId;
        // Cloned so the caller may wipe its own array without changing this one.
        this.password = password.clone();
        // p, q and g are read once; the group object is not kept.
        this.p = group.getP();
        this.q = group.getQ();
        this.g = group.getG();
        this.digest = digest;
        this.random = random;
    }

    /** The password as an exponent mod q (Bouncy Castle's s). */
    public BigInteger calculateSecret() throws CryptoException {
        // Throws CryptoException when the password maps to zero mod q.
        return JPAKEUtil.calculateS(q, password);
    }
}
