/*
 * Supplies the AES-GCM settings that the AttrHolder base class leaves abstract: the cipher
 * transformation, a 12-byte IV, a 128-bit tag spec and a fixed storage identifier.
 */
package unnamed;

import android.content.Context;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

public final class AesGcmCipherStrategy extends AttrHolder {
    @Override
    public final String getStorageIdentifier() {
        // The same constant is returned on every call; it does not depend on the context or on any
        // key material.
        return "VGhpcyBpcyB0aGUga2V5IGZvcihBIHNlY3XyZZBzdG9yYWdlIEFFUyBLZXkK";
    }

    @Override
    public final AlgorithmParameterSpec createGcmParameterSpec(byte[] iv) {
        // 128 is the GCM authentication tag length in bits, and the given IV becomes the nonce.
        return new GCMParameterSpec(128, iv);
    }

    public AesGcmCipherStrategy(Context context, MultiHandler multiHandler) throws Exception {
        super(context, multiHandler);
    }

    @Override
    public final Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance("AES/GCM/NoPadding");
    }

    @Override
    public final int getIvLength() {
        // 12 bytes is the GCM nonce size that is used directly, without extra processing of the
        // IV.
        return 12;
    }
}
