package unnamed;

import android.content.Context;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * flutter_secure_storage's AES storage cipher base (StorageCipher18Implementation) as a
 * compiler-merged class, with the members its GCM variant (AesGcmCipherStrategy) uses: built with
 * the context and the RSA key cipher that guards the AES key (MultiHandler kind 21), and the
 * algorithm details each variant gives.
 */
public abstract class AttrHolder {
    public final Context context;
    public final Object rsaCipher;

    /**
     * Declared to throw Exception so subclasses may fail construction. This base stores both
     * arguments without checking them.
     */
    public AttrHolder(Context context, Object rsaCipher) throws Exception {
        this.context = context;
        this.rsaCipher = rsaCipher;
    }

    /** The shared-preferences key under which the wrapped AES key is kept. */
    public abstract String getStorageIdentifier();

    /**
     * Called once for each IV, so every encryption or decryption gets a spec built from its own
     * IV.
     */
    public abstract AlgorithmParameterSpec createGcmParameterSpec(byte[] iv);

    public abstract Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException;

    public abstract int getIvLength();
}
