/*
 * Keeps one identity string encrypted with AES-GCM in a no-backup file and reads it back. The file
 * holds a version byte, a 12-byte nonce, then the ciphertext with its tag, authenticated against a
 * fixed associated-data string. saveIdentity writes only when loadIdentity finds nothing, so the
 * first stored identity is kept and later arguments are returned unchanged only if none existed;
 * it then reads the file back to confirm. Both methods hold one static lock shared by all
 * instances, and saveIdentity relies on Java monitors being reentrant when it calls loadIdentity
 * inside it.
 */
package unnamed;

import android.util.AtomicFile;

import com.aldalin.wristtale.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import java.util.Objects;
import kotlin.text.Charsets;

public final class WatchAdbIdentityStore {
    /**
     * Static, so every store instance in the process serializes on the same monitor.
     */
    public static final Object lock = new Object();
    public static final IdentityKeyProvider keyHolder = new IdentityKeyProvider();
    /**
     * Bound into every tag; changing these bytes makes all earlier files fail to decrypt.
     */
    public static final byte[] associatedData = "WristTale/watch-adb-identity/v1".getBytes(Charsets.UTF_8);
    private static final int identityFormatVersion = 1;
    /**
     * Largest plaintext accepted in bytes, checked the same way on save and load.
     */
    private static final int maxIdentityBytes = 8192;
    private static final int gcmNonceBytes = 12;
    private static final int formatPrefixLength = 1;
    public final AtomicFile file;

    public WatchAdbIdentityStore(MainActivity activity) {
        // getNoBackupFilesDir keeps the file out of automatic backups.
        this.file = new AtomicFile(new File(activity.getApplicationContext().getNoBackupFilesDir(), "watch-adb-identity.v1"));
    }

    public final String loadIdentity() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        synchronized (lock) {
            // Returns null only when neither the base file nor AtomicFile's .bak copy exists,
            // because openRead falls back to the backup.
            if (!file.getBaseFile().exists()) {
                File backupFile = new File(file.getBaseFile().getPath() + ".bak");
                if (!backupFile.exists()) {
                    return null;
                }
            }
            FileInputStream fileInputStream = this.file.openRead();
            byte[] encrypted;
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int n = fileInputStream.read(buffer);
                    if (n < 0) {
                        break;
                    }
                    // upper bound on the stored file size
                    if (outputStream.size() + n > 8256) {
                        // The check runs before each write, so a chunk that would push the total
                        // past 8256 bytes aborts the read.
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    outputStream.write(buffer, 0, n);
                }
                encrypted = outputStream.toByteArray();
                // version byte, nonce and GCM tag at minimum
                if (encrypted.length < 29 || encrypted[0] != identityFormatVersion) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            } catch (Throwable th) {
                try {
                    // closeFinally closes the stream and attaches any close error to th as
                    // suppressed before th propagates.
                    throw th;
                } finally {
                    CloseableKt.closeFinally(fileInputStream, th);
                }
            }
            // Reached only on success, so the stream is closed exactly once on either path.
            fileInputStream.close();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Bytes 1 through 12 are the nonce (copyOfRange end 13 is exclusive), and 128 is the
            // tag length in bits.
            cipher.init(Cipher.DECRYPT_MODE, keyHolder.identityKey(false), new GCMParameterSpec(128, Arrays.copyOfRange(encrypted, formatPrefixLength, gcmNonceBytes + formatPrefixLength)));
            // Must match the data given on save, or doFinal throws AEADBadTagException, a
            // BadPaddingException.
            cipher.updateAAD(associatedData);
            // Ciphertext starts at offset 13; a 45-byte file gives 32 bytes of ciphertext and tag,
            // which decrypt to 16 bytes.
            byte[] decrypted = cipher.doFinal(encrypted, gcmNonceBytes + formatPrefixLength, encrypted.length - (gcmNonceBytes + formatPrefixLength));
            // Accepts 1 to 8192 bytes of plaintext; an empty result is rejected like an oversized
            // one.
            if (1 <= decrypted.length && decrypted.length < maxIdentityBytes + formatPrefixLength) {
                return new String(decrypted, Charsets.UTF_8);
            }
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public final String saveIdentity(String str) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        synchronized (lock) {
            // An existing identity wins, so the file is written at most once while one is
            // readable.
            String identity = loadIdentity();
            if (identity != null) {
                return identity;
            }
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            int length = bytes.length;
            // Counts UTF-8 bytes, not characters: 8192 passes, 8193 or an empty string throws.
            if (!(1 <= length && length < maxIdentityBytes + formatPrefixLength)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No nonce is passed, so the cipher generates one in encrypt mode; loadIdentity
            // assumes it is 12 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, keyHolder.identityKey(true));
            cipher.updateAAD(associatedData);
            byte[] formatVersionByteArray = new byte[]{identityFormatVersion};
            byte[] iv = cipher.getIV();
            byte[] header = ArraysKt.plus(formatVersionByteArray, iv);
            // doFinal appends the 16-byte tag after the ciphertext.
            byte[] encryptData = cipher.doFinal(bytes);
            byte[] dataToWrite = ArraysKt.plus(header, encryptData);
            FileOutputStream fileOutputStream = this.file.startWrite();
            try {
                fileOutputStream.write(dataToWrite);
                // sync forces the bytes to disk before finishWrite commits the new file.
                fileOutputStream.getFD().sync();
                this.file.finishWrite(fileOutputStream);
            } catch (Exception e) {
                // failWrite discards the partial file and leaves any earlier file in place before
                // the error is rethrown.
                this.file.failWrite(fileOutputStream);
                throw e;
            }
            // Decrypts what was just written; any mismatch with the input throws
            // IllegalStateException.
            if (!Objects.equals(loadIdentity(), str)) {
                throw new IllegalStateException("Check failed.");
            }
        }
        return str;
    }
}
